package com.gau.go.launcherex.theme.classic;

public class ThemeSettings {
    /** When true the screens show their preset ad instead of the native one (VIP users). */
    public static boolean adsDisabled;
}
