/*
 * Robolectric tests of the app's core flows. They cover startup loading the bundled wallpapers and
 * ringtones, the splash moving to the main menu, the main menu buttons, setting a ringtone as the
 * alarm, and the change button's install prompt. ListeningApp clears the shared static caches and
 * joins the EventBus before the real onCreate runs, and a static latch lets the startup test wait
 * for the ready event. Several tests poll the external ringtones directory because the ringtone
 * copy finishes in the background. LegacyMediaStore records media inserts that carry file paths so
 * the alarm test can read them back.
 */
package com.ixvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvoro.activity.AlbumListActivity;
import com.ixvoro.activity.MainActivity;
import com.ixvoro.activity.RecommendedActivity;
import com.ixvoro.activity.RingtonesActivity;
import com.ixvoro.activity.SplashActivity;
import com.ixvoro.activity.WallpaperListActivity;
import com.ixvoro.russia.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppStateEvent;
import unnamed.Fetch;
import unnamed.RingtoneCache;
import unnamed.StartupTasks;
import unnamed.WallpaperData;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * Created fresh in each ListeningApp.onCreate and counted down by the first type-1
     * AppStateEvent; only a test configured with ListeningApp can rely on it.
     */
    static CountDownLatch ready;

    /** The app itself, listening for the startup event before its startup work is queued. */
    public static class ListeningApp extends SuperPageApplication {
        @Override
        public void onCreate() {
            // Clears the static caches so the assertions see only what this startup fills, not
            // leftovers from an earlier test in the same JVM.
            WallpaperData.wallpapers = null;
            RingtoneCache.items = null;
            StartupTasks.ringtoneConfig = null;
            ready = new CountDownLatch(1);
            // Registration comes before super.onCreate() so the listener is in place before the
            // application's own startup code runs and can post the event.
            EventBus.getDefault().register(this);
            super.onCreate();
        }

        public void onEvent(AppStateEvent event) {
            // Only type 1 releases the latch; other event types pass through unchanged.
            if (event.getType() == 1) {
                ready.countDown();
            }
        }
    }

    /**
     * The media store of the phones the app targets (SDK 22): it takes a file path in _data and
     * keeps the rows. Robolectric's own media provider is the SDK 29+ one, which refuses _data.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Static so the test can read the rows after Robolectric creates the provider instance; it
         * outlives a single test, so the alarm test clears it first.
         */
        static List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Ids follow the row count and start at 1, so the first insert returns the uri ending
            // in /1 that the alarm test expects as the default alarm.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * The remaining operations do nothing and report no rows or changes.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Waits until the startup's last task has copied the ringtones into this test's storage. */
    private static Context awaitStartup() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        // Polls up to 100 times at 50 ms each, about five seconds, for all three files; it returns
        // even if they never appear, leaving the caller's assertions to decide.
        for (int i = 0; i < 100 && !(new File(dir, "beep.wav").exists() && new File(dir, "bell.wav").exists()
                && new File(dir, "chime.wav").exists()); i++) {
            Thread.sleep(50);
        }
        return context;
    }

    @Test
    @Config(application = ListeningApp.class)
    public void appStartLoadsBundledContent() throws Exception {
        // Waits up to ten seconds for the ready event from the startup work.
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        // Unregisters the app so events posted later on the shared default bus do not reach it.
        EventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
        assertEquals(6, WallpaperData.wallpapers.size());
        // The preview url is built from the server url, the image name and a width of 720, while
        // the first wallpaper keeps its asset uri as srcPath.
        assertEquals(Fetch.serverUrl() + "/image/wp2.png?w=720", WallpaperData.wallpapers.get(1).previewUrl);
        assertEquals("file:///android_asset/wallpapers/wp1.png", WallpaperData.wallpapers.get(0).srcPath);
        assertEquals(3, RingtoneCache.items.size());
        assertNotNull(StartupTasks.ringtoneConfig);
        // File sizes are checked only after polling for the files, since the ready event alone
        // does not show that the copy has finished.
        awaitStartup();
        for (Object item : RingtoneCache.items) {
            File file = new File(((com.ixvoro.model.Ringtone) item).path);
            // Each cached ringtone path must hold a file larger than 1000 bytes; the path serves
            // as the failure message.
            assertTrue(file.getPath(), file.length() > 1000);
        }
    }

    @Test
    public void splashOpensMainOnReadyEvent() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Posting the ready event by hand lets the splash move on without waiting for real
        // startup.
        EventBus.getDefault().post(new AppStateEvent(1));
        // Idling the main looper runs the splash's handling before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showAd", false));
        assertTrue(splash.isFinishing());
        controller.pause();
    }

    @Test
    public void splashLeftEarlyStopsItsTimer() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The private loadingThread field is read by reflection because the test needs the thread
        // itself in order to join it.
        Field field = SplashActivity.class.getDeclaredField("loadingThread");
        field.setAccessible(true);
        Thread timer = (Thread) field.get(controller.get());
        controller.pause().stop().destroy();
        // join returns on timeout as well, so isAlive decides whether the teardown stopped the
        // thread within two seconds.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void mainMenuOpensScreens() throws Exception {
        // Lets the application's startup finish first, ringtone copy included, before the main
        // menu is built.
        awaitStartup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_free_wallpaper).performClick();
        assertEquals(WallpaperListActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.btn_free_rongtones).performClick();
        assertEquals(RingtonesActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.btn_more_albums).performClick();
        assertEquals(AlbumListActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.btn_more_wallpaper).performClick();
        // The last button opens a store page by uri rather than an activity of this app.
        assertEquals("market://details?id=com.kittyplay.ex", next(main).getDataString());

        // With no ringtone config the main menu hides the ringtones button, so a second main
        // activity is built after clearing it.
        StartupTasks.ringtoneConfig = null;
        ActivityController<MainActivity> noTones = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, noTones.get().findViewById(R.id.btn_free_rongtones).getVisibility());
        // leaves the event bus, as a destroyed main menu does
        noTones.pause().stop().destroy();
    }

    /**
     * Pops the next started intent, so each call consumes one and consecutive checks match
     * consecutive clicks.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void setRingtoneAsAlarm() throws Exception {
        Context context = awaitStartup();
        // The rows list is static, so rows from earlier tests are cleared before the provider is
        // registered.
        LegacyMediaStore.rows.clear();
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        RingtonesActivity activity = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_ringtones_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Three ringtones plus one more row whose view type is 1, at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(3));

        // Row 1 is the second ringtone; the assertions below show that dialog item 2 followed by
        // the positive button sets it as the alarm.
        list.getChildAt(1).findViewById(R.id.btn_ringtones_set).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first inserted row carries the ringtone's file path, its title and the alarm flag,
        // and its uri ending in /1 becomes the default alarm uri.
        ContentValues row = LegacyMediaStore.rows.get(0);
        assertEquals(RingtoneCache.items.get(1).path, row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Beep", row.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertEquals(Uri.parse("content://media/internal/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
        // After the ringtone is set, the screen opens the recommended screen and finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeButtonAsksToInstallWallpaperApp() {
        WallpaperListActivity activity = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
        activity.findViewById(R.id.ib_change).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wp_auto_change_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store page is started through the application context here, so the intent is read
        // from the application's shadow rather than the activity's.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.kittyplay.ex", market.getDataString());
    }
}
