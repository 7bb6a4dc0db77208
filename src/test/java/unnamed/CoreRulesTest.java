package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void itemSizeSplitsScreenWidth() {
        Context context = RuntimeEnvironment.getApplication();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // two wallpapers per row at 4:3, one album cover across at 2:1
        assertArrayEquals(new int[] {width / 2, (int) (width / 2 * 0.75f)}, ScreenUtil.getItemSize(context, 4.0f / 3, 1));
        assertArrayEquals(new int[] {width, width / 2}, ScreenUtil.getItemSize(context, 2.0f, 0));
    }

    @Test
    public void versionNameOnlyForInstalledPackages() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(PackageUtil.getVersionName(context, "com.kittyplay.ex"));
        assertEquals("1.0", PackageUtil.getVersionName(context, context.getPackageName()));
    }

    @Test
    public void rateAndAlbumVersionAreRemembered() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Prefs.hasRated(context));
        Prefs.setRateShown(context);
        assertTrue(Prefs.hasRated(context));
        assertEquals(-1, Prefs.getAlbumVersion(context, -1));
        Prefs.setAlbumVersion(context, 3);
        assertEquals(3, Prefs.getAlbumVersion(context, -1));
    }
}
