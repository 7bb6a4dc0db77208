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

    /** Compares dotted versions part by part as numbers, so "3.1.10" is above "3.1.8". */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = versionPart(x, i) - versionPart(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The leading digits of a part as a number; a missing part or one without digits is 0. */
    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
