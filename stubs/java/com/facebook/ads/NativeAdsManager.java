// Stand-in for the Facebook Audience Network SDK: loads several native ads (house ads here) and hands them out in turn.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final NativeAd[] ads;
    private Listener listener;
    private int loadedCount;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        ads = new NativeAd[count];
        for (int i = 0; i < count; i++) {
            ads[i] = new NativeAd(context, placementId);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        loadedCount = 0;
        AdListener adListener = new AdListener() {
            public void onError(Ad ad, AdError error) {
            }

            public void onAdLoaded(Ad ad) {
                loadedCount++;
                if (loadedCount == ads.length && listener != null) {
                    listener.onAdsLoaded();
                }
            }

            public void onAdClicked(Ad ad) {
            }
        };
        for (NativeAd ad : ads) {
            ad.setAdListener(adListener);
            ad.loadAd();
        }
    }

    public boolean isLoaded() {
        return ads.length > 0 && loadedCount == ads.length;
    }

    public int getUniqueNativeAdCount() {
        return isLoaded() ? ads.length : 0;
    }

    /** The loaded ads one after another, starting over after the last; null before loading. */
    public NativeAd nextNativeAd() {
        if (!isLoaded()) {
            return null;
        }
        NativeAd ad = ads[next];
        next = (next + 1) % ads.length;
        return ad;
    }
}
