/*
 * Shows an animated splash while a background thread sleeps 5 seconds three times and posts steps
 * 0, 1 and 2 through postMessage. handleSplashMessage turns each step into status text, and step 0
 * also calls runAfterInit. Step 2 posts 101, which reaches onSplashReady; that opens MainActivity
 * with "showAd" set, about 15 seconds after start unless 101 or 102 arrives sooner.
 */
package com.ixvoro.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.base.activity.BaseSplashActivity;
import com.ixvoro.russia.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseSplashActivity {
    SplashTimerThread loadingThread;

    /**
     * Holds the activity only weakly, so the sleeping thread does not keep a closed splash in
     * memory. An interrupt during a sleep throws, and the loop breaks without posting further
     * steps.
     */
    private static class SplashTimerThread extends Thread {
        private WeakReference activityRef;
        long delayMs = 5000;

        public SplashTimerThread(SplashActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void run() {
            for(int i=0;i<3;i++) {
                try {
                    Thread.sleep(delayMs);
                    SplashActivity activity = (SplashActivity) activityRef.get();
                    if (activity != null) {
                        activity.postMessage(i);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        }
    };

    /**
     * Steps 0 to 2 index the text array; step 2 shows the done text and then asks to open the main
     * screen.
     */
    private void updateStatus(int step) {
        int[] textIds = {
                R.string.loading_decompressing_text,
                R.string.loading_optimizing_text,
                R.string.done
        };
        TextView textView = (TextView)findViewById(R.id.tv_splash_status);
        String statusText = getString(textIds[step]);
        textView.setText(statusText);
        if(step == 2) {
            postMessage(101);
        }
    }

    @Override
    protected void handleSplashMessage(Message msg) {
        switch(msg.what) {
            // Case 0 has no break, so after runAfterInit it falls through to show step 0's status.
            case 0:
                runAfterInit();
            case 1:
            case 2:
                updateStatus(msg.what);
                break;
            case 101:
            case 102:
                onSplashReady();
                break;
        }
    }

    @Override
    protected void onSplashReady() {
        // Interrupting the timer keeps later steps from arriving after the main screen is opened.
        if(loadingThread != null) {
            loadingThread.interrupt();
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("showAd", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView animView = (ImageView)findViewById(R.id.iv_splash_process);
        AnimationDrawable animation = (AnimationDrawable)animView.getDrawable();
        animation.start();

        loadingThread = new SplashTimerThread(this);
        loadingThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its timer ends stops it, so no later step opens the main screen.
        if (loadingThread != null) {
            loadingThread.interrupt();
        }
        loadingThread = null;
    }
}
