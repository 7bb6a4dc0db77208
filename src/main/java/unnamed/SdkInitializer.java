/*
 * init sets the theme's ads switch from the stored VIP flag, so ads are turned off only when that
 * flag is true.
 */
package unnamed;

import android.app.Application;

import com.gau.go.launcherex.theme.classic.ThemeSettings;

public class SdkInitializer {

    /** VIP users get no ads. */
    public static void init(Application app) {
        ThemeSettings.adsDisabled = Prefs.isVip(app);
    }
}
