/*
 * Full-screen host for an exit ad that another screen stores in the static exitAd before starting
 * this activity. onCreate shows that ad in the container. Both the close button and back go
 * through closeAd, which destroys the ad, clears the static reference so it cannot be shown again,
 * and finishes.
 */
package com.ixvoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvoro.russia.R;

import unnamed.ExitAd;

public class ExitAdActivity extends BaseActivity {
	private FrameLayout adContainer;

	public static ExitAd exitAd;

	private void showAd() {
		if (exitAd != null) {
			exitAd.showIn(adContainer);
		}
	}

	private void closeAd() {
		if (exitAd != null) {
			exitAd.destroy();
			exitAd = null;
		}

		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		closeAd();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exit_ad);

		adContainer = (FrameLayout) findViewById(R.id.fl_ad_container);

		ImageView closeBtn = (ImageView) findViewById(R.id.iv_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeAd();
			}
		});

		showAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adContainer != null) {
			adContainer.removeAllViews();
			adContainer = null;
		}

	}
}
