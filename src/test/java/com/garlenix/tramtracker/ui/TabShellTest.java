/*
 * Starts TramTrackerMainActivity under Robolectric with different intents and saved preferences,
 * and checks what each tab's ActivityGroup shows. The tests cover how Back pops screens within and
 * across tabs, and how reminder and widget extras route the launch. They also cover how a saved
 * default entry screen is applied on the next start, and how the notification prompt and
 * permission answers are handled. The controller field is the shared state: startMain replaces it
 * and tearDown destroys whatever it last held. Preferences live in the "com.garlenix.tramtracker"
 * file, which persists between two starts within one test.
 */
package com.garlenix.tramtracker.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.garlenix.tramtracker.backgroundservice.TaskService;
import com.garlenix.tramtracker.objects.Stop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main tab screen: its tabs and back stack, launch routing and the default entry screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TabShellTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds only the most recent main activity; a test that starts main twice must destroy the
     * first one itself, because tearDown sees only the last.
     */
    private ActivityController<TramTrackerMainActivity> controller;

    @After
    public void tearDown() {
        // Null only when a test fails before startMain has run.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private TramTrackerMainActivity startMain(Intent intent) {
        // setup runs create, start and resume, and idling the main looper then lets posted work
        // such as tab loading and launch routing finish before any assertion.
        controller = Robolectric.buildActivity(TramTrackerMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Activity shownIn(ActivityGroup group) {
        // The screen shown in a tab is the current activity of that tab's LocalActivityManager,
        // not a child of the main activity.
        return group.getLocalActivityManager().getCurrentActivity();
    }

    private static void pressBack(TramTrackerMainActivity main) {
        // Back is delivered straight to onKeyUp, so only the main activity's key-up handling is
        // exercised and no key-down is sent.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchAndBackWalksTheStack() {
        TramTrackerMainActivity main = startMain(new Intent(app, TramTrackerMainActivity.class));
        // With nothing saved, the shell has five tabs and starts on tab 0 with Nearby.
        assertEquals(5, main.tabHost.getTabWidget().getTabCount());
        assertEquals(0, main.getCurrentTab());
        assertTrue(shownIn(main.getTabGroup(0)) instanceof NearbyActivity);

        // A tab tap loads that tab's root screen.
        main.tabHost.setCurrentTab(4);
        assertTrue(shownIn(main.getTabGroup(4)) instanceof MoreActivity);

        // A screen opened in the tab; Back returns to the root screen, then leaves the app.
        main.showInTab(4, "Default screen", new Intent(main, DefaultEntryActivity.class));
        assertTrue(shownIn(main.getTabGroup(4)) instanceof DefaultEntryActivity);
        pressBack(main);
        assertTrue(shownIn(main.getTabGroup(4)) instanceof MoreActivity);
        // The first Back only pops the opened screen within tab 4; the app keeps running until the
        // tab's root screen is left.
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backCrossesTabsInTheOrderScreensWereOpened() {
        TramTrackerMainActivity main = startMain(new Intent(app, TramTrackerMainActivity.class));
        main.showInTab(4, "Default screen", new Intent(main, DefaultEntryActivity.class));
        // showInTab also switches to that tab.
        assertEquals(4, main.getCurrentTab());
        pressBack(main);
        // Back from the only screen opened in tab 4 returns to tab 0, where the user was before,
        // rather than to tab 4's root.
        assertEquals(0, main.getCurrentTab());
        assertTrue(shownIn(main.getTabGroup(0)) instanceof NearbyActivity);
    }

    @Test
    public void reminderNotificationOpensThePidOfItsStop() {
        Stop stop = new Stop();
        stop.setTrackerID(1001);
        stop.setStopNumber("12");
        stop.setStopName("Swanston St");
        // TaskService.sourceExtraKey with 1111, together with the stop, marks this launch as
        // coming from a reminder; tracker ID 1001 is what the opened PID must carry.
        Intent fromReminder = new Intent(app, TramTrackerMainActivity.class)
                .putExtra("stop_info", stop)
                .putExtra(TaskService.sourceExtraKey, 1111);

        TramTrackerMainActivity main = startMain(fromReminder);

        assertEquals(0, main.getCurrentTab());
        Activity shown = shownIn(main.getTabGroup(0));
        assertTrue(shown instanceof PIDActivity);
        Stop opened = shown.getIntent().getParcelableExtra("stop_info");
        assertEquals(1001, opened.getTrackerID());
    }

    @Test
    public void defaultEntrySavedIsOpenedAtTheNextStart() {
        TramTrackerMainActivity main = startMain(new Intent(app, TramTrackerMainActivity.class));
        main.showInTab(4, "Default screen", new Intent(main, DefaultEntryActivity.class));
        DefaultEntryActivity entry = (DefaultEntryActivity) shownIn(main.getTabGroup(4));
        // Turning on the favourites toggle and saving stores the default entry that the second
        // start must honour.
        entry.findViewById(AppResources.ViewIds.favouritesToggle).performClick();
        entry.findViewById(AppResources.ViewIds.saveButton).performClick();
        // The first instance is destroyed here because the next startMain overwrites controller;
        // the saved preference survives into the second start.
        controller.pause().stop().destroy();

        TramTrackerMainActivity next = startMain(new Intent(app, TramTrackerMainActivity.class));

        // The saved entry lands on tab 1 with Favourites.
        assertEquals(1, next.getCurrentTab());
        assertTrue(shownIn(next.getTabGroup(1)) instanceof FavouritesActivity);
        // One Back leaves: the start screen is on the stack once.
        pressBack(next);
        assertTrue(next.isFinishing());
    }

    @Test
    public void widgetsNearbyLinkPutsNearbyOnTheStackOnce() {
        // A saved default entry is present so the test shows the widget's Nearby extra overriding
        // it and putting Nearby on the stack only once, since one Back finishes the activity.
        app.getSharedPreferences("com.garlenix.tramtracker", Context.MODE_PRIVATE).edit()
                .putInt("com.garlenix.tramtracker.DefaultEntryScreen", 1).commit();
        TramTrackerMainActivity main = startMain(new Intent(app, TramTrackerMainActivity.class)
                .putExtra("from_widget_to_nearby", true));

        assertEquals(0, main.getCurrentTab());
        assertTrue(shownIn(main.getTabGroup(0)) instanceof NearbyActivity);
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /** The prompt among the activities started since the last look, or null. */
    private Intent startedPrompt() {
        // Keeps the last matching intent; every started intent is drained, so a later call sees
        // only activities started after this one.
        Intent prompt = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            // Implicit intents have no component and are skipped.
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(NotificationPermissionActivity.class.getName())) {
                prompt = next;
            }
        }
        return prompt;
    }

    @Test
    public void notificationPromptUntilSkipped() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, starting main is expected to launch the permission prompt.
        shadowOf(manager).setNotificationsEnabled(false);
        startMain(new Intent(app, TramTrackerMainActivity.class));
        Intent prompt = startedPrompt();
        assertNotNull(prompt);

        // Robolectric only records the started intent, so the prompt screen is built from it
        // directly.
        NotificationPermissionActivity screen =
                Robolectric.buildActivity(NotificationPermissionActivity.class, prompt).setup().get();
        screen.findViewById(com.garlenix.tramtracker.R.id.skip_button).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(app.getSharedPreferences("com.garlenix.tramtracker", Context.MODE_PRIVATE)
                .getBoolean("NOTIFICATIONS_PERMISSIONS_SKIP", false));

        // A pause and resume of main, with notifications still off, must start no new prompt once
        // the skip has been stored.
        controller.pause().resume();
        assertEquals(null, startedPrompt());
    }

    @Test
    public void permissionAnswerReachesTheScreenThatAsked() {
        // Saved "journeys" entry: the arrivals board without a stop, which asks for the location
        // permission through the main screen to find the nearest favourite.
        app.getSharedPreferences("com.garlenix.tramtracker", Context.MODE_PRIVATE).edit()
                .putInt("com.garlenix.tramtracker.DefaultEntryScreen", 2).commit();
        // The saved entry opens PIDActivity on tab 1 without a stop.
        TramTrackerMainActivity main = startMain(new Intent(app, TramTrackerMainActivity.class));
        Activity pid = shownIn(main.getTabGroup(1));
        assertTrue(pid instanceof PIDActivity);
        // The permission request is recorded on the main activity, not on the PID screen, because
        // the board asks through main.
        ShadowActivity.PermissionsRequest request = ((ShadowActivity) Shadow.extract(main)).getLastRequestedPermission();
        LocationManager location = pid.getSystemService(LocationManager.class);
        // Listener count taken before the answer, so the later check measures exactly the one
        // listener the answer adds.
        int listening = shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Both the system grant and the callback are needed: the grant makes later permission
        // checks pass, and the callback carries the answer to main, which passes it on to the
        // board.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The board's look for the nearest favourite has started: with network location off it waits for a GPS fix.
        assertEquals(listening + 1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-37.8215);
        fix.setLongitude(144.9689);
        fix.setTime(System.currentTimeMillis());
        // Delivering the fix lets the board's pending lookup run on within the test.
        shadowOf(location).simulateLocation(fix);
    }
}
