package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class IntentUtil {

    /** Opens the app when it is installed, else its store page. */
    public static void launchOrInstall(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            openMarket(context, pkg);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the store app's page of a package, or the store's web page when no store app is there. */
    public static void openMarket(Context context, String pkg) {
        try {
            context.startActivity(viewIntent("market://details?id=" + pkg));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + pkg));
        }
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isActivityAlive(Activity activity) {
        return !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /** True when some app takes the store's market:// links. */
    public static boolean canOpenMarket(Context context) {
        Intent intent = viewIntent("market://details?id=" + context.getPackageName());
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
