package com.gau.go.launcherex.theme.classic;

public class ThemeSettings {
    /** When true the screens show their preset ad instead of the native one. Nothing sets it. */
    public static boolean adsDisabled;
}
