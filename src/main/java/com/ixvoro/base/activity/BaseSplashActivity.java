/*
 * Base class for splash screens. A static SplashHandler weakly tracks the latest instance, and
 * subclasses post integer messages to it with postMessage and receive them on the main thread in
 * handleSplashMessage. While resumed, the activity is registered with EventBus, and an
 * AppStateEvent of type 1 is turned into message 102. runAfterInit queues MobileCore
 * initialization through SuperPageApplication.postTask.
 */
package com.ixvoro.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvoro.SuperPageApplication;
import com.ixvoro.activity.BaseActivity;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.UserProperties;

import java.lang.ref.WeakReference;

import unnamed.AppStateEvent;
import de.greenrobot.event.EventBus;

public class BaseSplashActivity extends BaseActivity {
    /**
     * This field is static, so it points to the most recently created splash activity, and that
     * activity's onDestroy sets it to null.
     */
    private static SplashHandler splashHandler;
    private Runnable initAdsRunnable = new Runnable() {
        @Override
        public void run() {
            initMobileCore();
        }
    };
    
    /**
     * Initializes MobileCore with fixed user properties, production logging, and the interstitial
     * and stickeez ad units.
     */
    private void initMobileCore() {
        UserProperties userProperties = new UserProperties()
            .setGender(UserProperties.Gender.FEMALE)
            .setAgeRange(UserProperties.AgeRange._18_24);
        MobileCore.init(
            getApplicationContext(), "YOUR_MOBILECORE_DEV_HASH", userProperties, 
            MobileCore.LOG_TYPE.PRODUCTION, 
            MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.STICKEEZ
        );
    }
    
    /**
     * Subclasses override this to react to posted messages. The default ignores them.
     */
    protected void handleSplashMessage(Message msg) {}
    
    /**
     * Drops the message when no splash handler exists, for example after the last splash was
     * destroyed.
     */
    protected void postMessage(int messageType) {
        if (splashHandler != null) {
            splashHandler.sendEmptyMessage(messageType);
        }
    }
    
    protected void runAfterInit() {
        SuperPageApplication.postTask(initAdsRunnable);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashHandler = new SplashHandler(this);
    }
    
    @Override
    protected void onDestroy() {
        // Clears the handler only if it still points at this activity, so an older splash being
        // destroyed does not clear a newer one's handler.
        if (splashHandler != null && splashHandler.splashActivityRef.get() == this) {
            splashHandler = null;
        }
        super.onDestroy();
    }
    
    protected void onSplashReady() {}

    /**
     * EventBus calls this on the main thread. Event types other than 1 are ignored.
     */
    public void onEventMainThread(AppStateEvent event) {
        switch (event.getType()) {
            case 1:
                postMessage(102);
                break;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause pairs with registering in onResume, so events are delivered
        // only while the activity is in the foreground.
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
    
    private static class SplashHandler extends Handler {
        private WeakReference<BaseSplashActivity> splashActivityRef;

        public SplashHandler(BaseSplashActivity activity) {
            this.splashActivityRef = new WeakReference<BaseSplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSplashActivity activity = splashActivityRef.get();
            if (activity != null) {
                activity.handleSplashMessage(msg);
            }
        }
    };
}
