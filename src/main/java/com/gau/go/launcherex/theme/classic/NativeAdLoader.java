package com.gau.go.launcherex.theme.classic;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Loads the native ad that the ringtone and recommended screens show, and releases it.
 */
public class NativeAdLoader {
    /** Starts loading the ad into AdCache; loadStatus becomes 2 when it loads, 1 on error. */
    public static void load(Context context) {
        NativeAd ad = new NativeAd(context, "FB_PLACEMENT_ID");
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                AdCache.loadStatus = 1;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdCache.loadStatus = 2;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        AdCache.nativeAd = ad;
        ad.loadAd();
    }

    public static void release() {
        if (AdCache.nativeAd != null) {
            AdCache.nativeAd.destroy();
            AdCache.nativeAd = null;
        }
        AdCache.loadStatus = 0;
    }
}
