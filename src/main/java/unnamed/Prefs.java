/*
 * Wraps one private SharedPreferences file that holds boolean flags, a few ints and a long. The
 * flags start false and are only ever set to true, through setFlag. The ints are read with a
 * default the caller gives and the long with 0. Writes go through apply(), which updates memory at
 * once and saves to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and one-time flags, all in one preferences file.
 */
public class Prefs {
    private static final String FILE = "prefs";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never written reads as false, so every flag starts cleared.
     */
    private static boolean getFlag(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    /**
     * This only sets true; no method here ever clears a flag.
     */
    private static void setFlag(Context context, String key) {
        get(context).edit().putBoolean(key, true).apply();
    }

    public static boolean isChangeTipShown(Context context) {
        return getFlag(context, "change_tip_shown");
    }

    public static void setChangeTipShown(Context context) {
        setFlag(context, "change_tip_shown");
    }

    /**
     * def is returned until setAlbumVersion has stored a value.
     */
    public static int getAlbumVersion(Context context, int def) {
        return get(context).getInt("album_version", def);
    }

    public static void setAlbumVersion(Context context, int version) {
        get(context).edit().putInt("album_version", version).apply();
    }

    public static void setRateShown(Context context) {
        setFlag(context, "rate_shown");
    }

    /**
     * Reads the same key that setRateShown writes, so it becomes true once setRateShown has been
     * called.
     */
    public static boolean hasRated(Context context) {
        return getFlag(context, "rate_shown");
    }

    public static boolean hasClickedDownloadAll(Context context) {
        return getFlag(context, "download_all_clicked");
    }

    public static void markDownloadAllClicked(Context context) {
        setFlag(context, "download_all_clicked");
    }

    public static boolean hasSetWallpaper(Context context) {
        return getFlag(context, "wallpaper_set");
    }

    public static void markWallpaperSet(Context context) {
        setFlag(context, "wallpaper_set");
    }

    public static int getWallpaperCropMode(Context context, int def) {
        return get(context).getInt("crop_mode", def);
    }

    public static void setWallpaperCropMode(Context context, int mode) {
        get(context).edit().putInt("crop_mode", mode).apply();
    }

    /** Nothing makes a user VIP, so this stays false. */
    public static boolean isVip(Context context) {
        return getFlag(context, "vip");
    }

    public static long getLastUpdateTime(Context context) {
        // Returns 0 until setLastUpdateTime has been called.
        return get(context).getLong("last_update_time", 0);
    }

    public static void setLastUpdateTime(Context context, long time) {
        get(context).edit().putLong("last_update_time", time).apply();
    }

    /** Adds one to the number of app starts and returns the new count. */
    public static int countStart(Context context) {
        // The first call finds no stored count, reads 0 and returns 1; the second call returns 2.
        int count = get(context).getInt("start_count", 0) + 1;
        get(context).edit().putInt("start_count", count).apply();
        return count;
    }
}
