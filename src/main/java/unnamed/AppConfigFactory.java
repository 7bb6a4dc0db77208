/*
 * Fills an AppConfig for the running app from its package name, its version name and its manifest
 * channel.
 */
package unnamed;

import android.app.Application;

public class AppConfigFactory {

    public static AppConfig create(Application app) {
        String pkg = app.getPackageName();
        return new AppConfig(pkg, PackageUtil.getVersionName(app, pkg), AppInfo.getChannel(app));
    }
}
