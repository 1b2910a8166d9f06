/*
 * main brings up the SDK backend and StandInServers, then runs Run through JUnitCore so that
 * Robolectric builds the Android environment around the start, and exits with 0 only when that run
 * succeeded. Inside Run, permissions are granted, the launch activity is built from the manifest's
 * launch intent, and followHandOvers builds each activity a screen starts until the main tab
 * screen is reached. A location fix then goes to the screen shown inside the tabs, and settle
 * gives background work time to post its results. Finally the texts and a screenshot are taken
 * from the window's decor view.
 */
package com.garlenix.tramtracker;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sdkserver.SdkBackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start that is not a test: runs the app as Android would, under Robolectric (its host here).
 * The Application from the manifest comes up, then the launcher activity, following each hand-over to
 * the next screen until the main tab screen. It prints the visible texts of that screen and writes a
 * screenshot to target/start-screen.png. Run with `mvn -q test-compile exec:java`.
 */
public class StartApp {
    /**
     * A timeout per hand-over: followHandOvers restarts it each time a new screen starts, so a
     * long chain of screens is not cut off.
     */
    static final long HAND_OVER_TIMEOUT_MS = 60_000;
    /**
     * 60 rounds of 50 ms sleep give background work about 3 seconds of real time.
     */
    static final int SETTLE_ROUNDS = 60;
    static final double DEVICE_LATITUDE = -37.8136;
    static final double DEVICE_LONGITUDE = 144.9631;

    public static void main(String[] args) {
        Result result;
        // The servers come up before the app, whose Application starts the SDK and its first calls.
        SdkBackendServer sdkBackend = SdkBackendServer.startShared();
        // try-with-resources closes the servers after the run, also when it failed, before any
        // failures are printed.
        try (StandInServers servers = StandInServers.start()) {
            result = JUnitCore.runClasses(Run.class);
            System.out.println("The SDK's backend got " + sdkBackend.received("/").size() + " requests");
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 0 on success and 1 otherwise, so whatever ran this command can tell the two
        // apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics make the View drawing in saveScreenshot produce real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Permissions are granted before the first activity is built, so screens that check
            // them while being created find them granted.
            placeDevice(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass fails with ClassCastException if the launch component is not an Activity.
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            System.out.println("Started " + screen.getClass().getSimpleName());
            screen = followHandOvers(app, screen);
            System.out.println("Reached " + screen.getClass().getSimpleName());
            // The fix is sent only after the hand-overs, once the screen inside the tabs exists.
            deliverFix(shownScreen(screen));
            settle();
            // The decor view covers the whole window, including the screens embedded in the tabs.
            View root = screen.getWindow().getDecorView();
            for (String text : visibleTexts(root)) {
                System.out.println("  " + text);
            }
            File shot = new File("target/start-screen.png");
            saveScreenshot(root, shot);
            System.out.println("Screenshot: " + shot.getPath());
        }
    }

    /** The device this runs on allows location; the stand-in's stops are in the city centre. */
    static void placeDevice(Application app) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The screen shown inside the tab host: the current activity of each nested activity group. */
    static Activity shownScreen(Activity screen) {
        // Descends while the screen is an ActivityGroup with a current activity: a tab host whose
        // current tab is itself a group yields that group's current screen, and a plain activity
        // is returned as it is.
        while (screen instanceof ActivityGroup
                && ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity() != null) {
            screen = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
        }
        return screen;
    }

    /** The device's location provider delivers a fix to the shown screen, as a phone in the city centre would. */
    static void deliverFix(Activity screen) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(DEVICE_LATITUDE);
        fix.setLongitude(DEVICE_LONGITUDE);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Follows the activities each screen starts until one starts no other. */
    public static Activity followHandOvers(Application app, Activity screen) throws Exception {
        long deadline = System.currentTimeMillis() + HAND_OVER_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Activities started through the Application are checked before those started by the
            // screen; getNextStartedActivity removes the intent it returns, so each one is
            // followed only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(screen).getNextStartedActivity();
            }
            // An intent with no component is taken off the queue but not followed.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("Started " + type.getSimpleName());
                // The deadline restarts for the new screen.
                deadline = System.currentTimeMillis() + HAND_OVER_TIMEOUT_MS;
            } else if (screen.getClass().getSimpleName().equals("TramTrackerMainActivity")) {
                return screen;
            } else {
                // the device's clock moves on while it waits, so the screens' delayed hand-overs run
                Thread.sleep(50);
                // idleFor also runs the posts that fall due within those 50 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        // On timeout, the last screen reached is returned without failing.
        return screen;
    }

    /** Lets the screen's background work (location, database, web service) finish and post its results. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < SETTLE_ROUNDS; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep lets background threads finish and post; the next idle runs those
            // posts.
            Thread.sleep(50);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed and blank ones dropped, in depth-first order.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static void saveScreenshot(View root, File file) throws Exception {
        // createBitmap rejects a width or height of zero, so a root that was never laid out still
        // gives a 1×1 image.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is painted white first, so areas the views leave transparent come out white
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Creates the target directory if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
