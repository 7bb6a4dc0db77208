/*
 * Logs each app start along with the value Prefs.countStart(context) returns for it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class UsageStats {

    /** Counts one app start. */
    public static void start(Context context) {
        Log.i("UsageStats", "start " + Prefs.countStart(context));
    }
}
