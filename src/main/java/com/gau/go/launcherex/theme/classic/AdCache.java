package com.gau.go.launcherex.theme.classic;

import com.facebook.ads.NativeAd;

/**
 * The app's one native ad and its load state: 0 not loaded yet, 1 failed, 2 loaded.
 */
public class AdCache {
    public static NativeAd nativeAd;
    public static int loadStatus;
}
