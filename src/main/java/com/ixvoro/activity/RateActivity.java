/*
 * Two-step rating prompt shown as its own screen. The first panel asks whether the user likes the
 * app. Yes hides it and reveals a second panel inflated from a ViewStub, whose play button opens
 * the app's store page. Either no button, or back, finishes the screen. Opening the screen records
 * in Prefs that the prompt was shown.
 */
package com.ixvoro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoro.russia.R;

import unnamed.Prefs;

public class RateActivity extends BaseActivity implements View.OnClickListener {
    private Button likeButton;
    private Button noLikeButton;

    private Button playButton;
    private Button noButton;

    private View firstPanel;
    private View secondPanel;

    private void initViews() {
        String rateLike = String
                .format(getString(R.string.tv_like), getString(R.string.app_name));
        TextView tvLike = (TextView) findViewById(R.id.tv_rate_like);
        tvLike.setText(rateLike);

        likeButton = (Button) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(this);

        noLikeButton = (Button) findViewById(R.id.btn_no_like);
        noLikeButton.setOnClickListener(this);

        firstPanel = findViewById(R.id.include_one);
    }

    /**
     * Tries the store app first. When its package is installed, the intent is pinned to its
     * activity class. If that activity cannot be started, a plain VIEW intent for the same URL is
     * sent so the system picks a handler.
     */
    private void openStore() {
        final String prefix = "https://play.google.com/store/apps/details?id=";
        String url = prefix + getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo("com.android.vending",
                    PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                intent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen without going through super.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_like:
                // A ViewStub can be inflated only once, so the second panel and its buttons are
                // created on the first tap and reused afterwards.
                if (secondPanel == null) {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.vb_two);
                    secondPanel = viewStub.inflate();

                    playButton = (Button) secondPanel.findViewById(R.id.btn_play);
                    playButton.setOnClickListener(this);

                    noButton = (Button) secondPanel.findViewById(R.id.btn_no);
                    noButton.setOnClickListener(this);
                }

                firstPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_no_like:
            case R.id.btn_no:
                onBackPressed();
                break;
            case R.id.btn_play:
                openStore();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate);

        initViews();

        Prefs.setRateShown(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The case has no break, so after finishing it falls into default and the item still
            // reaches super.
            case android.R.id.home:
                finish();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
