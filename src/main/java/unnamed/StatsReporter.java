package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Keeps the startup values for the session and logs them once. The codes are fixed values of the
 * caller, kept and logged as they are.
 */
public class StatsReporter {
    private static String[] values;

    public static void init(Context context, String pkg, String channel, String code1, String adId,
            String code2, String code3, String code4) {
        values = new String[] {pkg, channel, code1, adId, code2, code3, code4};
        Log.i("StatsReporter", "startup " + TextUtils.join(" ", values));
    }

    public static void release(Context context) {
        values = null;
    }
}
