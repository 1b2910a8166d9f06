/*
 * Tests the Alarms screen reached in tab 4 through More and Settings. Reminders are written into
 * ReminderPreferences before the screen opens. The assertions show stop alarms in group 0 and tram
 * alarms in group 1, and show that reminders whose time has passed are dropped from both the
 * adapter and storage. Deletion goes through a row's delete button and the confirmation dialog.
 * SystemClock.setCurrentTimeMillis pins the clock the screens read, so the test decides which
 * reminders have expired.
 */
package com.garlenix.tramtracker.ui;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.ui.util.ReminderPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 4, Settings → Alarms: the saved reminders by kind, expired ones dropped, delete one. The
 * screens' package is instrumented so that their clock is the test's clock (set to now).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garlenix.tramtracker.ui")
public class RemindersTest {
    /**
     * One minute in milliseconds, used to place reminder times around now.
     */
    private static final long MINUTE = 60_000;

    /**
     * Started before each test and closed after it, so no test shares servers with another.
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
    public void savedRemindersShowByKindAndOneIsDeleted() {
        ReminderPreferences stored = new ReminderPreferences(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // The clock is pinned to now. That makes Royal Park, one minute earlier, the only expired
        // reminder.
        SystemClock.setCurrentTimeMillis(now);
        stored.addReminder(reminder(Reminders.STOP_ALARM, "Town Hall", now + 10 * MINUTE));
        stored.addReminder(reminder(Reminders.TRAM_ALARM, "State Library", now + 20 * MINUTE));
        stored.addReminder(reminder(Reminders.TRAM_ALARM, "Royal Park", now - MINUTE));

        RemindersActivity alarms = openAlarms();
        ExpandableListView list = alarms.findViewById(R.id.remindersList);
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        // Opening the screen dropped Royal Park from storage, leaving two. Town Hall, a stop
        // alarm, is in group 0 and State Library, a tram alarm, is in group 1.
        assertEquals(2, stored.getReminders().size());
        assertEquals("Town Hall", ((Reminders) shown.getChild(0, 0)).getStopName());
        assertEquals("State Library", ((Reminders) shown.getChild(1, 0)).getStopName());

        // Deleting group 1, child 0 removes State Library. Town Hall stays stored and group 1 is
        // left with no children.
        delete(list, 1, 0);
        ArrayList left = stored.getReminders();
        assertEquals(1, left.size());
        assertEquals("Town Hall", ((Reminders) left.get(0)).getStopName());
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void goneRemindersLeaveTheListAndTheirRowsDeleteNothingElse() {
        ReminderPreferences stored = new ReminderPreferences(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now);
        Reminders soon = reminder(Reminders.TRAM_ALARM, "Town Hall", now + MINUTE);
        stored.addReminder(soon);
        stored.addReminder(reminder(Reminders.TRAM_ALARM, "State Library", now + 20 * MINUTE));
        RemindersActivity alarms = openAlarms();
        ExpandableListView list = alarms.findViewById(R.id.remindersList);

        // The alarm service fires and removes the first reminder; its row is deleted afterwards.
        View staleRow = row(list, 1, 0);
        // The row was built before the removal, so it still refers to the reminder that is gone.
        // Confirming its delete must leave State Library stored.
        stored.removeReminder(soon);
        confirmDelete(staleRow);
        assertEquals("State Library", ((Reminders) stored.getReminders().get(0)).getStopName());

        // Once every reminder has passed, coming back to the screen empties the list.
        SystemClock.setCurrentTimeMillis(now + 30 * MINUTE);
        // Thirty minutes on, both reminders (due at 1 and 20 minutes) have passed. onResume drops
        // them, and the list is left with no adapter rather than an empty one.
        alarms.onResume();
        assertEquals(0, stored.getReminders().size());
        assertNull(list.getExpandableListAdapter());
    }

    /** Tutorials on, the Settings tutorial's last step leads here: the tip shows once and one tap takes it away. */
    @Test
    public void theAlarmsTipOfTheSettingsTutorialGoesWithOneTap() {
        // The clock is pinned to the real time, so the saved reminder stays 10 minutes ahead.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        new ReminderPreferences(RuntimeEnvironment.getApplication())
                .addReminder(reminder(Reminders.TRAM_ALARM, "Town Hall", System.currentTimeMillis() + 10 * MINUTE));
        TramTrackerMainActivity main = TutorialTooltipsTest.startWithTutorialsOn();
        ScreenSteps.back();
        ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.playStoreLayout).performClick();
        SettingsActivity settings = ScreenSteps.shown(4, SettingsActivity.class);
        // The Settings screen shows a dialog on arrival. Accepting it, ticking disruptions,
        // visiting manage notifications and coming back are the steps taken before the alarms row
        // opens this screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenSteps.click(settings, R.id.disruptions_checkbox);
        ScreenSteps.click(settings, R.id.manage_notifications_row);
        ScreenSteps.shown(4, DisruptionsActivity.class);
        ScreenSteps.back();
        ScreenSteps.click(ScreenSteps.shown(4, SettingsActivity.class), R.id.alarms_row);
        ScreenSteps.shown(4, RemindersActivity.class);
        View content = main.findViewById(android.R.id.content);
        // The tip is found by its text under the activity's content view. After one tap, the same
        // search finds nothing.
        TutorialTooltipsTest.tip(content, "To delete an alarm").performClick();
        assertNull(TutorialTooltipsTest.tip(content, "To delete an alarm"));
    }

    /**
     * Opens the main activity past the welcome pages and goes to tab 4. More's playStoreLayout
     * opens Settings, and its alarms_row opens the reminders screen.
     */
    private static RemindersActivity openAlarms() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        main.setCurrentTab(4);
        ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.playStoreLayout).performClick();
        ScreenSteps.shown(4, SettingsActivity.class).findViewById(R.id.alarms_row).performClick();
        return ScreenSteps.shown(4, RemindersActivity.class);
    }

    /**
     * Builds an active reminder of the given kind, on route 1 at tracker ID 1005, due at the given
     * time.
     */
    private static Reminders reminder(int type, String stopName, long time) {
        Reminders reminder = new Reminders();
        reminder.setREMINDER_TYPE(type);
        reminder.setStopName(stopName);
        reminder.setRoute("1");
        reminder.setTrackerID("1005");
        reminder.setReminderTime(time);
        reminder.setActive(true);
        return reminder;
    }

    private static View row(ExpandableListView list, int group, int child) {
        // Builds a fresh child row with no convert view, passing child == 0 as the last-child
        // flag.
        return list.getExpandableListAdapter().getChildView(group, child, child == 0, null, list);
    }

    private static void delete(ExpandableListView list, int group, int child) {
        confirmDelete(row(list, group, child));
    }

    private static void confirmDelete(View row) {
        // Tapping delete opens a confirmation dialog, and its positive button performs the
        // deletion. The looper then runs what the deletion queued.
        row.findViewById(R.id.reminderDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenSteps.idleUntil(() -> true);
    }
}
