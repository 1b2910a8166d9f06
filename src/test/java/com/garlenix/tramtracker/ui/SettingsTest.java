/*
 * Opens Settings from the More tab and checks that its controls reach both the servers and the
 * app's stored preferences. The notification test runs in a required order: register with the box,
 * send a choice from Manage notifications, come back to Settings, then unregister with the box
 * again. Each server step is awaited, since the requests go out through background work. The
 * tutorials test involves no server and checks the preferences right after each click.
 */
package com.garlenix.tramtracker.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.ui.util.DeviceRegistrationStore;
import com.garlenix.tramtracker.ui.util.NotificationPreferences;
import com.garlenix.tramtracker.ui.util.TutorialPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 4, Settings: the disruption-notification box registers this device with the stand-in
 * server and unregisters it; Manage notifications sends the chosen routes and travel times; the
 * tutorials box turns every tutorial on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started before each test and closed after it, so registrations and requests never carry
     * over.
     */
    private StandInServers servers;

    @Before
    public void startServers() {
        servers = StandInServers.start();
    }

    @After
    public void stopServers() {
        servers.close();
    }

    @Test
    public void disruptionAlertsRegisterSendTheChoiceAndUnregister() throws Exception {
        SettingsActivity settings = openSettings();
        // The device ID is read before the click; the servers must record the registration under
        // this same ID.
        String device = new DeviceRegistrationStore(settings).getUniqueId();

        settings.disruptionsBox.performClick();
        // Registration goes out in the background, so the wait is on the servers' record of it.
        ScreenSteps.idleUntil(() -> servers.tramWebService().registrations().containsKey(device));
        assertTrue(new NotificationPreferences(settings).isNotificationsEnabled());

        settings.findViewById(R.id.manage_notifications_row).performClick();
        DisruptionsActivity disruptions = ScreenSteps.shown(4, DisruptionsActivity.class);
        // Saving with no route chosen is refused with a toast, and nothing is sent: the request
        // count awaited below is 1 after the valid save.
        disruptions.saveButton.performClick();
        assertEquals("Please select a route for notifications", ShadowToast.getTextOfLatestToast());

        // checkBox3 gives travel-time frame "3" and the first route row gives route "1", as the
        // JSON asserted below shows.
        disruptions.checkBox3.performClick();
        ListView routes = disruptions.findViewById(R.id.routeList);
        // The first route row is bound through the screen's routeAdapter, and its checked text is
        // clicked as a user would.
        View route1 = disruptions.routeAdapter.getView(0, null, routes);
        route1.findViewById(R.id.routeCheckedText).performClick();
        disruptions.saveButton.performClick();
        ScreenSteps.idleUntil(() -> servers.tramWebService().notificationRequests().size() == 1);
        JSONObject sent = servers.tramWebService().notificationRequests().get(0);
        assertEquals(device, sent.getString("deviceId"));
        // JSONArray.toString() writes compact JSON, so the expected strings carry no spaces.
        assertEquals("[\"1\"]", sent.getJSONArray("routes").toString());
        assertEquals("[\"3\"]", sent.getJSONArray("travelTimeFrames").toString());
        // After a valid save tab 4 shows Settings again; the screen is read again from the tab
        // before its box is used.
        settings = ScreenSteps.shown(4, SettingsActivity.class);

        settings.disruptionsBox.performClick();
        // The toast is the sign that the unregistration has finished, so the checks below run only
        // after it.
        ScreenSteps.idleUntil(() -> "Unregistration successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(servers.tramWebService().registrations().isEmpty());
        assertFalse(new NotificationPreferences(settings).isNotificationsEnabled());
    }

    @Test
    public void tutorialsBoxTurnsEveryTutorialOnAndOff() {
        SettingsActivity settings = openSettings();
        TutorialPreferences tutorials = new TutorialPreferences(settings);
        CheckBox box = settings.findViewById(R.id.reminders_checkbox);

        // The first click turns every tutorial off, so the three flags checked are all false.
        box.performClick();
        assertTrue(tutorials.hasAnyDisabled());
        assertFalse(tutorials.isPidEnabled() || tutorials.isMyTramEnabled() || tutorials.isScheduleDepartureEnabled());

        box.performClick();
        // The second click turns them all on again, so none is left disabled.
        assertFalse(tutorials.hasAnyDisabled());
    }

    private static SettingsActivity openSettings() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        main.setCurrentTab(4);
        // On the More screen, the view playStoreLayout is the entry that opens Settings.
        ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.playStoreLayout).performClick();
        return ScreenSteps.shown(4, SettingsActivity.class);
    }
}
