package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /** The versionName of an installed package, or null when it is not installed. */
    public static String getVersionName(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
