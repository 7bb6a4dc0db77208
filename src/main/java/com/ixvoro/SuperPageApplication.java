/*
 * Sets up background work and app-wide services when the process is created. onCreate queues work
 * on one background thread in a fixed order: an init task, then the advertising id fetch followed
 * by startup reporting that uses the id, then an optional follow-up task. Meanwhile the main
 * thread loads native ads, builds the config, configures analytics, initializes other SDKs and
 * starts the download service. The static main-thread Handler lets any thread post work back to
 * the UI.
 */
package com.ixvoro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvoro.service.DownloadService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.wecloud.message.b;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AdManager;
import unnamed.AppConfig;
import unnamed.AppConfigFactory;
import unnamed.AppInfo;
import unnamed.SdkInitializer;
import unnamed.StartupTasks;
import unnamed.StatsReporter;
import unnamed.UsageStats;

public class SuperPageApplication extends Application {
    /**
     * Bound to the main looper when the class loads, so posting through it works from any thread,
     * including the executor's.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    private static Application instance;

    private AppConfig appConfig;

    protected String advertisingId;

    @Override
    public void onCreate() {
        super.onCreate();
        SuperPageApplication.instance = this;

        // A single-thread executor runs tasks one at a time in submission order, so the
        // advertising id fetch starts only after the init task finishes.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.execute(StartupTasks.createInitTask(getApplicationContext()));
        // The Thread is used only as a Runnable: its run method executes on the executor's thread,
        // and the Thread itself is never started.
        exec.execute(createAdIdThread());

        com.gau.go.launcherex.theme.classic.NativeAdLoader.load(getApplicationContext());
        appConfig = AppConfigFactory.create(this);
        initAnalytics();
        initThirdParty();
        startDownloadService();

        Thread thread = StartupTasks.createFollowUpTask(getApplicationContext());
        if (thread != null) {
            exec.execute(thread);
        }
        // shutdown lets the queued tasks finish but rejects new ones, so every execute call must
        // come before it.
        exec.shutdown();
    }

    /**
     * Blocks on Google Play services, which is why it runs on the executor. Any exception leaves
     * adInfo null and yields the sentinel string.
     */
    private String fetchAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("Google getId", "GooglePlayServicesNotAvailableException");
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("Google getId", "GooglePlayServicesRepairableException");
        } catch (IllegalStateException e) {
            Log.e("Google getId", "IllegalStateException");
        } catch (IOException e) {
            Log.e("Google getId", "IOException");
        } catch (Exception e) {
            Log.e("Google getId", "Exception");
        }
        return adInfo != null ? adInfo.getId() : "UNABLE-TO-RETRIEVE";
    }

    private void initThirdParty() {
        b.a(getApplicationContext());
        SdkInitializer.init(this);
    }

    private static void postOnHandler(Handler targetHandler, Runnable runnable) {
        targetHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        postOnHandler(mainHandler, runnable);
    }

    /**
     * Same behaviour as runOnMainThread: both post to the main-thread handler.
     */
    public static void postTask(Runnable runnable) {
        postOnHandler(mainHandler, runnable);
    }

    private void initAnalytics() {
        // Google Analytics
        // Obtain the shared Tracker instance.
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-00000000-0");
        // Provide unhandled exceptions reports.
        tracker.enableExceptionReporting(true);
        // Enable Remarketing, Demographics & Interests reports
        tracker.enableAdvertisingIdCollection(true);
        // Enable automatic activity tracking for your app
        tracker.enableAutoActivityTracking(true);
    }

    private Thread createAdIdThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                advertisingId = fetchAdvertisingId(getApplicationContext());

                // Null, empty, or a case-insensitive sentinel match all become the exact sentinel,
                // so reportStartup always gets a non-empty id.
                if (advertisingId == null || advertisingId.isEmpty()
                        || advertisingId.equalsIgnoreCase("UNABLE-TO-RETRIEVE")) {
                    advertisingId = "UNABLE-TO-RETRIEVE";
                }

                // Runs after the assignment above on the same thread, so the reporter sees the
                // final id.
                reportStartup();
            }
        });
    }

    private void reportStartup() {
        StatsReporter.init(getApplicationContext(), getPackageName(), AppInfo.getChannel(getApplicationContext()), "19",
                advertisingId, "200", "17", "2");

        AdManager.getInstance().init(getApplicationContext());
        UsageStats.start(getApplicationContext());
    }

    private void startDownloadService() {
        startService(new Intent(this, DownloadService.class));
    }

}
