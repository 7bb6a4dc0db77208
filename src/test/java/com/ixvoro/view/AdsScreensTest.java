/*
 * Exercises the album list, main, recommended-apps and exit-ad screens and the ad overlay views
 * under Robolectric, with real HTTP requests going to a local content server. setUp starts one
 * server lazily, every test shares it through a static field, and it is stopped after the class;
 * setUp also points the content.server system property at its port. Results of requests reach the
 * main looper only after work on other threads, so each step that starts loading is followed by
 * settle before anything is asserted. Ad state held in singletons and static fields (AdManager,
 * AdCache, ExitAdActivity.exitAd) carries over between tests, so some tests release it themselves.
 */
package com.ixvoro.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.gau.go.launcherex.theme.classic.AdCache;
import com.ixvoro.activity.*;
import com.ixvoro.russia.R;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.*;

/** The ad, album and recommended-apps screens against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsScreensTest {
    /**
     * JUnit makes a new instance for each test, so the server sits in a static field and is
     * started once per class run; it stays null until the first setUp.
     */
    static HttpServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // Port 0 asks for any free port; the port actually bound is read back from the
            // server's address below.
            server = ContentServer.start(0, new File("stubs/server/data"));
        }
        // This is set before every test, not once, because albumPagesTabsAndPaging points the
        // property at a dead port for a while; resetting it here keeps a failure there from
        // leaking into later tests.
        System.setProperty("content.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
    }

    /** Lets background requests answer and the main looper run what they post. */
    static void settle() throws InterruptedException {
        // Each of the 30 rounds advances the main looper by 50 ms of virtual time and then sleeps
        // 20 ms of real time. Other threads get about 600 ms of wall time, and delayed main-thread
        // tasks up to 1.5 s of looper time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static int drawableRes(Drawable d) {
        // Robolectric's shadow remembers which resource id a drawable came from, so tests compare
        // icons by R.drawable id instead of by pixels.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Shows the last row and ends a scroll there, as a finger would. */
    static void scrollToEnd(RecyclerView rv) {
        // This assumes a non-empty adapter: with 8 rows it jumps to position 7.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Flinging and then stopping moves the scroll state to settling and back to idle, a change
        // a listener acting at the end of a scroll can see.
        rv.fling(0, 5000);
        rv.stopScroll();
    }

    static int overlays(Activity a) {
        // Only direct children of the content frame are counted; an AdScrollView nested deeper is
        // not.
        ViewGroup content = a.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            n += content.getChildAt(i) instanceof AdScrollView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void albumPagesTabsAndPaging() throws Exception {
        AlbumListActivity a = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        settle();
        ViewPager pager = a.findViewById(R.id.vp_albums);
        // Both pages must be attached pager children: the recent list at index 0 and the popular
        // list at index 1.
        AlbumListView recent = (AlbumListView) pager.getChildAt(0);
        AlbumListView popular = (AlbumListView) pager.getChildAt(1);
        RecyclerView rv = recent.findViewById(R.id.rv_album);
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(0));
        assertEquals(4, ((RecyclerView) popular.findViewById(R.id.rv_album)).getAdapter().getItemCount());

        // A page that fails is asked for again on the next scroll.
        String up = System.getProperty("content.server");
        // Nothing is expected to listen on loopback port 1, so the next page request fails to
        // connect.
        System.setProperty("content.server", "http://127.0.0.1:1");
        scrollToEnd(rv);
        SwipeRefreshLayout spinner = recent.findViewById(R.id.srl_widget);
        assertTrue(spinner.isRefreshing());
        settle();
        assertFalse(spinner.isRefreshing());
        assertEquals(5, rv.getAdapter().getItemCount());
        System.setProperty("content.server", up);
        // With the server back, this scroll must start a new request, which shows the failure did
        // not end paging; it adds 3 rows, going from 5 to 8.
        scrollToEnd(rv);
        assertTrue(spinner.isRefreshing());
        settle();
        assertEquals(8, rv.getAdapter().getItemCount());
        // The server has nothing past 8 rows, so this scroll ends with hasMore false, no spinner
        // left on and no rows added.
        scrollToEnd(rv);
        settle();
        assertFalse(spinner.isRefreshing());
        assertFalse(recent.hasMore);
        assertEquals(8, rv.getAdapter().getItemCount());

        // The strip's first child holds the tab views; clicking the second one must select pager
        // page 1.
        CustomTabStrip tabs = a.findViewById(R.id.cts_sliding_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Tapping a cover of the popular page: installed albums come last and launch, others open the store. */
    @Test
    public void albumCoversOpenAppOrStore() throws Exception {
        // Installs com.example.album.city with an activity that has a MAIN/LAUNCHER filter, so a
        // query for that package's launch intent finds it.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.album.city";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        AlbumListActivity a = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        settle();
        RecyclerView rv = ((ViewPager) a.findViewById(R.id.vp_albums)).getChildAt(1).findViewById(R.id.rv_album);
        String[] opened = new String[4];
        for (int i = 0; i < 4; i++) {
            // Scrolling to row i and idling lays it out, so findViewHolderForAdapterPosition gives
            // a holder, not null.
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_album_main).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            // A launch intent names a component, so its package is recorded; a store intent has
            // none, so its data URI is recorded.
            opened[i] = next.getComponent() != null ? next.getComponent().getPackageName() : next.getData().toString();
        }
        assertArrayEquals(new String[] {"market://details?id=com.kittyplay.ex", "market://details?id=com.example.album.sea",
                "market://details?id=com.example.album.lake", "com.example.album.city"}, opened);
    }

    @Test
    public void albumBadgeUntilOpened() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        TextView albums = m.findViewById(R.id.btn_more_albums);
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above
        // the text.
        assertEquals(R.drawable.icon_main_page_album_new, drawableRes(albums.getCompoundDrawables()[1]));
        albums.performClick();
        // Opening the albums stores version 3; -1 is only the default returned when no version is
        // stored.
        assertEquals(3, Prefs.getAlbumVersion(m, -1));
        assertEquals(R.drawable.icon_main_page_album, drawableRes(albums.getCompoundDrawables()[1]));
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // A fresh MainActivity in the same test reads the stored version, so the badge stays
        // plain.
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        albums = m.findViewById(R.id.btn_more_albums);
        assertEquals(R.drawable.icon_main_page_album, drawableRes(albums.getCompoundDrawables()[1]));
    }

    @Test
    public void recommendedAppsFromServer() throws Exception {
        AdManager.getInstance().requestItems(RuntimeEnvironment.getApplication());
        settle();
        com.gau.go.launcherex.theme.classic.NativeAdLoader.release();
        RecommendedActivity r = Robolectric.buildActivity(RecommendedActivity.class).setup().get();
        settle();
        int[] ids = {R.id.hot_apps_games_item1, R.id.hot_apps_games_item2, R.id.hot_apps_games_item3};
        String[] titles = {"Quick Notes", "Sky Weather", "Block Puzzle"};
        for (int i = 0; i < 3; i++) {
            TextView t = r.findViewById(ids[i]).findViewById(R.id.hot_apps_games_item_text);
            assertEquals(titles[i], t.getText().toString());
        }
        View item = r.findViewById(ids[0]);
        ViewGroup stars = item.findViewById(R.id.hot_apps_games_item_star_group);
        // Children 3 and 4 are the fourth and fifth stars; for the first item the test expects a
        // filled fourth star and a half fifth star.
        assertEquals(R.drawable.star_filled, drawableRes(((ImageView) stars.getChildAt(3)).getDrawable()));
        assertEquals(R.drawable.star_half, drawableRes(((ImageView) stars.getChildAt(4)).getDrawable()));
        Drawable icon = ((ImageView) item.findViewById(R.id.hot_apps_games_item_image)).getDrawable();
        // The icon must be a BitmapDrawable whose top-left pixel is the opaque ARGB colour
        // 0xffffb300.
        assertEquals(0xffffb300, ((BitmapDrawable) icon).getBitmap().getPixel(0, 0));
        assertTrue(new ConfigList().isRecentlyUpdated(r));

        item.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app.notes", open.getDataString());
        TextView adTitle = r.findViewById(R.id.nativeAdTitle);
        assertEquals(r.getString(R.string.preset_facebook_ad_title), adTitle.getText().toString());
    }

    @Test
    public void nativeAdLoadedLateReplacesPreset() throws Exception {
        com.gau.go.launcherex.theme.classic.NativeAdLoader.release();
        // The ad is placed in AdCache before the screen is built but is not loaded yet, so the
        // screen starts with an ad that is not ready.
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication(), "late");
        AdCache.nativeAd = ad;
        ActivityController<RecommendedActivity> c = Robolectric.buildActivity(RecommendedActivity.class).setup();
        RecommendedActivity r = c.get();
        settle();
        assertEquals(View.VISIBLE, r.findViewById(R.id.presetCover).getVisibility());
        // loadAd only posts the load; settle runs it and the listener's onAdLoaded fires. The
        // screen then binds the ad, whose body is the placement id "late", and hides the preset
        // cover.
        ad.loadAd();
        settle();
        assertEquals("late", ((TextView) r.findViewById(R.id.nativeAdBody)).getText().toString());
        assertEquals(View.VISIBLE, r.findViewById(R.id.nativeAdMedia).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.presetCover).getVisibility());

        // A loaded ad is not bound on a screen without the ad container.
        NativeAdPresenter none = new NativeAdPresenter(Robolectric.setupActivity(Activity.class));
        // No assertion follows: with AdCache.loadStatus set to 2, loading, settling and cancelling
        // on a bare Activity must just finish without throwing.
        AdCache.loadStatus = 2;
        none.loadAd();
        settle();
        none.cancelAdLoading();

        // Leaving by another way than back unregisters the screen.
        c.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(r));
        // AdCache's fields are static and outlive this test, so the loader is released at the end
        // as well as at the start.
        com.gau.go.launcherex.theme.classic.NativeAdLoader.release();
    }

    @Test
    public void interstitialShownWhenReadyAndOnEvent() throws Exception {
        // AdManager is a singleton, so its readiness can come from loads started earlier in the
        // run; settling first lets any pending one finish.
        settle();
        assertTrue(AdManager.getInstance().isReady());
        MainActivity m = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("showAd", true)).setup().get();
        settle();
        assertEquals(1, overlays(m));
        assertTrue(AdManager.getInstance().isReady());

        // prepareAd removes the overlay; loading again with true brings one back after settle.
        AdUtil.prepareAd(m);
        assertEquals(0, overlays(m));
        AdManager.getInstance().load(m, true);
        settle();
        assertEquals(1, overlays(m));
    }

    @Test
    public void exitAdOnBack() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        m.onBackPressed();
        assertTrue(m.isFinishing());
        Intent next = shadowOf(m).getNextStartedActivity();
        ExitAd ad = ExitAdActivity.exitAd;
        assertTrue(ad.isLoaded());
        // The exit screen is built from the very intent that the main screen started.
        ExitAdActivity e = Robolectric.buildActivity(ExitAdActivity.class, next).setup().get();
        ViewGroup shown = (ViewGroup) ((FrameLayout) e.findViewById(R.id.fl_ad_container)).getChildAt(0);
        assertEquals("Ad", ((TextView) shown.getChildAt(0)).getText().toString());
        // Close finishes the screen, clears the static exitAd and unloads the ad it held.
        e.findViewById(R.id.iv_close_btn).performClick();
        assertTrue(e.isFinishing());
        assertNull(ExitAdActivity.exitAd);
        assertFalse(ad.isLoaded());
    }

    @Test
    public void overlaysShowAndDismiss() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAdsManager ads = new NativeAdsManager(a, "test", 2);
        ads.loadAds();
        settle();
        AdScrollView scroll = new AdScrollView(a);
        scroll.show(a, ads);
        // The scroll view's first child wraps a row with one entry per ad, hence 2 children.
        ViewGroup row = (ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals(1, overlays(a));
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(0, overlays(a));

        AdRecommendView rec = new AdRecommendView(a);
        // show attaches the view straight to the content frame; dismiss detaches it.
        rec.show(a, R.drawable.img_preset_ad_cover);
        assertSame(a.findViewById(android.R.id.content), rec.getParent());
        rec.dismiss();
        assertNull(rec.getParent());
    }
}
