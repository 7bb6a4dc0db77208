/*
 * Robolectric tests of the wallpaper screens: the list, the preview with its download button, the
 * batch download through DownloadService, the settings screen that sets the wallpaper, and the
 * rate screen. They run with native graphics, so images are really decoded. A content server
 * starts once per class on a free port and serves stubs/server/data; its address reaches the app
 * through the content.server property. The test wallpapers point at that server, and background
 * work is awaited by idling the main looper in a polling loop.
 */
package com.ixvoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvoro.model.Wallpaper;
import com.ixvoro.russia.R;
import com.ixvoro.service.DownloadService;
import com.ixvoro.view.ProcessButton;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.DownloadUtil;
import unnamed.ScreenUtil;
import unnamed.WallpaperData;
import unnamed.WallpaperUtils;

/** The wallpaper jobs from the list to the wallpaper being set, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperScreensTest {
    private static HttpServer server;
    /**
     * The server's root url, used by wallpapers() to build image urls.
     */
    private static String base;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build base.
        server = ContentServer.start(0, new File("stubs/server/data"));
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("content.server", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Makes n wallpapers titled wp1 to wpN, each with the url base/image/wpN.png and a preview url
     * that asks for width 480.
     */
    private static ArrayList<Wallpaper> wallpapers(int n) {
        ArrayList<Wallpaper> list = new ArrayList<Wallpaper>();
        for (int i = 1; i <= n; i++) {
            Wallpaper w = new Wallpaper();
            w.title = "wp" + i;
            w.url = base + "/image/wp" + i + ".png";
            w.previewUrl = w.url + "?w=480";
            list.add(w);
        }
        return list;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title_left)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds; the final call is asserted, so a timeout
        // fails the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void listShowsTwoPerRowAndOpensPreviewAtIndex() {
        // Three wallpapers at two per row give two rows, and the second row's right cell is
        // invisible; tapping row 0's right image opens the preview at index 1.
        WallpaperData.wallpapers = wallpapers(3);
        WallpaperListActivity a = Robolectric.setupActivity(WallpaperListActivity.class);
        idle();
        // The left title shows the number of wallpapers.
        assertEquals("3", title(a));
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_wallpaper);
        assertEquals(2, rv.getChildCount());
        assertEquals(View.INVISIBLE, rv.getChildAt(1).findViewById(R.id.iv_wp_list_right).getVisibility());
        rv.getChildAt(0).findViewById(R.id.iv_wp_list_right).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("current_index", -1));
    }

    @Test
    public void listComesBackFromSavedState() {
        WallpaperData.wallpapers = wallpapers(3);
        Bundle saved = new Bundle();
        // The saved state alone must restore the list, because the static list is cleared before
        // the second activity is built.
        Robolectric.buildActivity(WallpaperListActivity.class).setup().saveInstanceState(saved);
        WallpaperData.wallpapers = null;
        assertEquals("3", title(Robolectric.buildActivity(WallpaperListActivity.class).setup(saved).get()));
    }

    @Test
    public void previewDownloadsWithProgressThenOpensSettings() throws Exception {
        ArrayList<Wallpaper> list = wallpapers(6);
        // The second wallpaper is a bundled asset and the third points at a missing image, which
        // gives the no-download and failed-download cases.
        list.get(1).srcPath = "file:///android_asset/wallpapers/wp1.png";
        list.get(2).url = base + "/image/missing.png";
        Intent i = new Intent(app, WallpaperPreviewActivity.class).putExtra("wallpapers", list);
        final WallpaperPreviewActivity a = Robolectric.buildActivity(WallpaperPreviewActivity.class, i).setup().get();
        // With no current_index extra the preview opens on the first of six wallpapers.
        assertEquals("1/6", title(a));
        final ProcessButton footer = (ProcessButton) a.findViewById(R.id.btn_footer);
        Callable<Boolean> enabled = new Callable<Boolean>() {
            public Boolean call() {
                return footer.isEnabled();
            }
        };
        footer.performClick();
        // During a download the button is disabled and shows downloading_text, so the button
        // becoming enabled again means the download has ended.
        assertFalse(footer.isEnabled());
        assertEquals(a.getString(R.string.downloading_text), footer.getText().toString());
        waitFor(enabled);
        String path = DownloadUtil.getDownloadedPath(a, list.get(0).url);
        assertEquals(DownloadUtil.localPath(a, list.get(0).url), path);
        // The downloaded file sits at localPath for its url and decodes to an image 720 pixels
        // wide.
        assertEquals(720, WallpaperUtils.getImageSize(path).x);
        // With the file present, a second tap opens settings and passes the file as download_path.
        footer.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("download_path"));

        // A failed download leaves the button as it was.
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_wallpaper);
        pager.setCurrentItem(2);
        CharSequence normal = footer.getText();
        footer.performClick();
        waitFor(enabled);
        assertEquals(normal, footer.getText());
        assertNull(DownloadUtil.getDownloadedPath(a, list.get(2).url));

        // A bundled wallpaper needs no download.
        pager.setCurrentItem(1);
        assertEquals("2/6", title(a));
        footer.performClick();
        // The bundled wallpaper goes to settings with its src_path and no download.
        assertEquals(list.get(1).srcPath, shadowOf(a).getNextStartedActivity().getStringExtra("src_path"));
    }

    private void listWithService() {
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Binding to DownloadService hands back this service's binder, so the list connects to a
        // real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        WallpaperData.wallpapers = wallpapers(3);
        WallpaperListActivity a = Robolectric.setupActivity(WallpaperListActivity.class);
        idle();
        a.findViewById(R.id.ib_download).performClick();
        idle();
    }

    @Test
    public void downloadAllAsksThenQueuesEveryWallpaper() {
        // With the wallpaper app's package installed, the download-all dialog appears; the next
        // test shows that without it a different dialog appears.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.kittyplay.ex";
        pi.versionName = "3.1.2";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // A tap before the service has connected is dropped.
        WallpaperData.wallpapers = wallpapers(3);
        // No binder is registered for the service yet, so this activity never connects and its
        // click shows no dialog.
        Robolectric.buildActivity(WallpaperListActivity.class).create().start().get()
                .findViewById(R.id.ib_download).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        listWithService();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wp_download_all_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only one request is queued at a time; the next one follows a successful completion.
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Another download's completion does not move the queue.
        complete(7);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // A finished download queues the next, to the file the preview looks for.
        shadowOf(shadowOf(dm).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(0);
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(Uri.fromFile(new File(DownloadUtil.localPath(app, WallpaperData.wallpapers.get(1).url))),
                shadowOf(shadowOf(dm).getRequest(1)).getDestination());
        // A failed download stops the batch.
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        complete(1);
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    /**
     * Broadcasts a DownloadManager completion for the given id, then idles the looper so the
     * receiver runs.
     */
    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void downloadAllWithoutTheAppOffersIt() {
        listWithService();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wp_download_title), shadowOf(dialog).getTitle().toString());
    }

    private ActivityController<WallpaperSettingsActivity> settings(String extra, String value) {
        Intent i = new Intent(app, WallpaperSettingsActivity.class).putExtra(extra, value);
        ActivityController<WallpaperSettingsActivity> c = Robolectric.buildActivity(WallpaperSettingsActivity.class, i).setup();
        idle();
        return c;
    }

    @Test
    public void settingsRemembersModeAndSetsScreenSizedWallpaper() throws Exception {
        String asset = "file:///android_asset/wallpapers/wp1.png";
        ActivityController<WallpaperSettingsActivity> first = settings("src_path", asset);
        // Choosing normal mode and then destroying the screen must store the choice, since a fresh
        // screen shows it checked.
        first.get().findViewById(R.id.rb_wp_settings_normal).performClick();
        first.pause().stop().destroy();
        final WallpaperSettingsActivity b = settings("src_path", asset).get();
        assertEquals(R.id.rb_wp_settings_normal,
                ((RadioGroup) b.findViewById(R.id.rp_wp_settings_mode)).getCheckedRadioButtonId());
        b.findViewById(R.id.btn_footer).performClick();
        // The wallpaper is set in the background, and the screen finishes with RESULT_OK when that
        // is done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return b.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int[] screen = ScreenUtil.getScreenSize(b);
        assertEquals(screen[1], set.getHeight());
        // The set bitmap's height must equal the screen height, and its width may differ from the
        // screen width by up to 2 pixels.
        assertEquals(screen[0], set.getWidth(), 2);
    }

    @Test
    public void settingsWithUnreadableFileShowsFailure() throws Exception {
        File bad = new File(app.getCacheDir(), "bad.png");
        // Plain text bytes are not an image, so setting fails: the screen stays open and shows the
        // failure toast.
        Files.write(bad.toPath(), "not a picture".getBytes());
        WallpaperSettingsActivity a = settings("download_path", bad.getPath()).get();
        a.findViewById(R.id.btn_footer).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.wp_settings_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateLikeShowsSecondPanelAndNoCloses() {
        RateActivity a = Robolectric.setupActivity(RateActivity.class);
        // Liking hides the first panel, and No on the panel that follows finishes the screen.
        a.findViewById(R.id.btn_like).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.include_one).getVisibility());
        a.findViewById(R.id.btn_no).performClick();
        assertTrue(a.isFinishing());
    }
}
