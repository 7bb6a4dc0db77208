package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppInfo {

    /**
     * The manifest's CHANNEL meta-data, "200" when it is missing. aapt stores a number there as
     * an Integer, so the value is turned into a String.
     */
    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("CHANNEL") != null) {
                return String.valueOf(meta.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return "200";
    }
}
