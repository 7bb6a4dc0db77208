/*
 * Robolectric tests for a push message, the rate notification, the change button when the
 * wallpaper app is installed, ringtone playback, the album shuffle menu, and the rating offer
 * shown after a wallpaper is set. Each test builds its components directly and reads the results
 * from Robolectric shadows: started intents, notifications, media player states and the resource
 * ids that drawables were created from. The ringtone test collects each media player shadow into
 * mp as players are created, so a player is named by its creation index.
 */
package com.ixvoro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.ixvoro.activity.*;
import com.ixvoro.model.*;
import com.ixvoro.russia.R;
import com.ixvoro.service.GoMsgPushService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in ringtonePlayback; index 0 is the first player created.
     */
    final List<ShadowMediaPlayer> mp = new ArrayList<>();

    /**
     * The resource id the view's drawable was created from, used to tell which icon is shown.
     */
    static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pushMessageOpensMain() {
        // Builds a push message intent with id, title, text, data, time, type and level extras and
        // delivers it through startCommand.
        Intent i = new Intent(app, GoMsgPushService.class).putExtra("id", 7L).putExtra("title", "T").putExtra("text", "x")
                .putExtra("data", "d").putExtra("time", 5).putExtra("type", "n").putExtra("level", 1);
        Robolectric.buildService(GoMsgPushService.class, i).create().startCommand(0, 1);
        Intent m = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), m.getComponent());
        // The flags are compared for equality, so the main intent must carry exactly these two and
        // no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, m.getFlags());
    }

    @Test
    public void rateNotificationOpensRate() {
        BaseActivity.showRateNotification(app, new Intent(app, RateActivity.class));
        // The notification is looked up under the notify_test string id, which serves as its
        // notification id.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.string.notify_test);
        assertEquals(new ComponentName(app, RateActivity.class), shadowOf(n.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void changeButtonOpensWallpaperApp() {
        // Installs the wallpaper app's package, so the change button shows and opens that app's
        // timing settings screen.
        PackageInfo p = new PackageInfo();
        p.packageName = "com.kittyplay.ex";
        p.versionName = "3.1.10";
        shadowOf(app.getPackageManager()).installPackage(p);
        Activity a = Robolectric.setupActivity(WallpaperListActivity.class);
        ImageButton b = a.findViewById(R.id.ib_change);
        assertTrue(b.isShown());
        // Before the click the button shows the spot icon; after it the button shows the plain
        // icon and the tip is stored as shown.
        assertEquals(R.drawable.img_timetask_spot, res(b));
        b.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.kittyplay.ex/com.jiubang.kittyplay.ui.activity.drawer.TimingWallpaperSettingsActivity",
                i.getComponent().flattenToString());
        assertEquals(app.getPackageName(), i.getStringExtra("packageName"));
        assertEquals(R.drawable.img_timetask, res(b));
        assertTrue(Prefs.isChangeTipShown(a));
    }

    void check(int p, ShadowMediaPlayer.State s, ImageButton b, int img) {
        // Checks that player p is in the given state and that the button shows the given icon.
        assertEquals(s, mp.get(p).getState());
        assertEquals(img, res(b));
    }

    @Test
    public void ringtonePlayback() throws Exception {
        // From here on, each MediaPlayer that is created adds its shadow to mp.
        ShadowMediaPlayer.setCreateListener((x, s) -> mp.add(s));
        RingtoneCache.items = new ArrayList<>();
        for (String n : Arrays.asList("a", "b")) {
            Ringtone r = new Ringtone();
            r.path = new File(app.getCacheDir(), n).getPath();
            // Creates empty files so the paths exist, and addMediaInfo gives each path a 1000 ms
            // duration for the shadow player.
            new File(r.path).createNewFile();
            r.artist = r.album = n;
            RingtoneCache.items.add(r);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ActivityController<RingtonesActivity> c = Robolectric.buildActivity(RingtonesActivity.class).setup();
        ViewGroup rv = c.get().findViewById(R.id.rv_ringtones_list);
        ImageButton b0 = rv.getChildAt(0).findViewById(R.id.ib_ringtones_play);
        ImageButton b1 = rv.getChildAt(1).findViewById(R.id.ib_ringtones_play);
        int play = R.drawable.img_ringtones_play, stop = R.drawable.img_ringtones_stop;
        // Clicks play, pause and resume on the first ringtone, then the second ringtone's button,
        // which ends the first player; pausing the screen then ends the second player.
        b0.performClick();
        check(0, STARTED, b0, stop);
        b0.performClick();
        check(0, PAUSED, b0, play);
        b0.performClick();
        check(0, STARTED, b0, stop);
        b1.performClick();
        check(0, END, b0, play);
        check(1, STARTED, b1, stop);
        assertEquals(DataSource.toDataSource(RingtoneCache.items.get(1).path), mp.get(1).getDataSource());
        c.pause();
        check(1, END, b1, play);
    }

    @Test
    public void shuffleMenuBackThenPopular() throws Exception {
        // Serves stubs/server/data on a free port and points the app at it through the
        // content.server property.
        HttpServer server = contentserver.ContentServer.start(0, new File("stubs/server/data"));
        System.setProperty("content.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Activity a = Robolectric.setupActivity(AlbumListActivity.class);
        View b = a.findViewById(R.id.ib_shuffle);
        b.performClick();
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        // Back with the menu open closes only the menu; the activity keeps running.
        a.onBackPressed();
        assertFalse(shadowOf(m).isShowing() || a.isFinishing());
        b.performClick();
        m = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing the second menu item moves the albums pager to page 1, and the activity is
        // finishing only after two back presses.
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(1));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_albums)).getCurrentItem());
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        server.stop(0);
    }

    /** Screens opened by setting a wallpaper in the preview, newest first. */
    private String setWallpaper() {
        Wallpaper w = new Wallpaper();
        w.url = "http://h/wp1.png";
        w.srcPath = "file:///android_asset/wallpapers/wp1.png";
        Intent i = new Intent(app, WallpaperPreviewActivity.class).putExtra("current_index", 0)
                .putParcelableArrayListExtra("wallpapers", new ArrayList<>(Arrays.asList(w)));
        Activity a = Robolectric.buildActivity(WallpaperPreviewActivity.class, i).setup().get();
        a.findViewById(R.id.btn_footer).performClick();
        ShadowActivity s = shadowOf(a);
        // Feeds the first pending intent's result back as RESULT_OK, which makes the preview
        // finish and start its follow-up screens.
        s.receiveResult(s.peekNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        String names = "";
        // Drains every started intent, newest first, into a string of short class names, each led
        // by a space.
        for (Intent n; (n = s.getNextStartedActivity()) != null; ) {
            names += " " + n.getComponent().getClassName().replace("com.ixvoro.activity.", "");
        }
        return names;
    }

    @Test
    public void previewResultOffersRateOnce() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        // Registers a resolver for the app's own store page so the rate offer has somewhere to go.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, ShadowResolveInfo.newResolveInfo("Store", "store"));
        // The first wallpaper set offers RateActivity and the second does not, so the offer is
        // shown only once.
        assertEquals(" RecommendedActivity RateActivity WallpaperSettingsActivity", setWallpaper());
        assertEquals(" RecommendedActivity WallpaperSettingsActivity", setWallpaper());
    }
}
