/*
 * Runs the app from its splash screen to the main menu and prints the visible text of each screen.
 * A local content server on port 8765 is started before the test and stopped after it, unless the
 * content.server property is already set. The test idles the main looper every 50 ms for up to 30
 * seconds until the splash starts its next activity, printing each change of the splash status
 * text. It then builds the main menu from that intent and prints it after about one second more of
 * idling.
 */
package com.ixvoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoro.activity.MainActivity;
import com.ixvoro.activity.SplashActivity;
import com.ixvoro.russia.R;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app from its launcher activity as the phone would, through
 * the splash to the main menu, and prints what each screen shows. It starts the content server
 * stand-in unless -Dcontent.server points elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // When the property is set, an outside server is used instead, so server stays null and
        // nothing is stopped afterwards.
        if (System.getProperty("content.server") == null) {
            server = ContentServer.start(8765, new File("stubs/server/data"));
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Splash", splash);
        TextView status = (TextView) splash.findViewById(R.id.tv_splash_status);
        String shown = String.valueOf(status.getText());
        Intent next = null;
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (!shown.equals(String.valueOf(status.getText()))) {
                shown = String.valueOf(status.getText());
                System.out.println("  splash status: " + shown);
            }
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash opens " + next.getComponent().getShortClassName());
        // Building the main menu from the splash's own intent passes its extras on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("Main menu", main);
    }

    private static void print(String title, Activity activity) {
        System.out.println(title + " (" + activity.getClass().getSimpleName() + "):");
        print(activity.getWindow().getDecorView(), activity);
    }

    private static void print(View view, Activity activity) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without a positive id print an empty name, because getResourceEntryName needs
            // a real resource id.
            String id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
