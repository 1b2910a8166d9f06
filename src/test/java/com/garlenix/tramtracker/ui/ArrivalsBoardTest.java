/*
 * Drives the PID for tracker ID 1005 against StandInServers. It waits for the board to fill, and
 * then either sets a reminder and fires it through TaskService, or taps a tram and compares its
 * journey. The arrivals helper unwraps the list's header adapter, and both tests use it to reach
 * the DestinationGroup rows. The alarm test has to run in order: it saves the reminder, moves the
 * clock to the reminder's time, runs the service's work method, and only then checks the
 * notifications and the emptied reminder list.
 */
package com.garlenix.tramtracker.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.backgroundservice.TaskService;
import com.garlenix.tramtracker.objects.DestinationGroup;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.RadioOptionsDialog;
import com.garlenix.tramtracker.ui.util.ReminderPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, the arrivals board: a tracker ID opens the PID, whose arrivals come from the stand-in web
 * service; a tap on a tram opens that tram's journey; a long press on a tram sets an arrival
 * alarm that TaskService later fires as a notification. TaskService's package is instrumented so
 * that its clock is the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garlenix.tramtracker.backgroundservice")
public class ArrivalsBoardTest {

    @Test
    public void trackerIdOpensArrivalsAndAnArrivalAlarmFiresLater() throws Exception {
        try (StandInServers servers = StandInServers.start()) {
            TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
            PIDActivity pid = ScreenSteps.openPid(main, "1005");
            ListView list = pid.findViewById(R.id.routes_list);
            // The board fills asynchronously from the servers, so the test idles until the adapter
            // has rows.
            ScreenSteps.idleUntil(() -> arrivals(list).getCount() > 0);
            assertTrue(((TextView) pid.findViewById(R.id.stop_name)).getText().toString().contains("Flinders Street Station"));

            // The second tram to the first destination (trams run every 10 minutes): long press,
            // 2 minutes, confirm.
            View tram = arrivals(list).getView(0, null, list).findViewById(R.id.service_row_2);
            // The minutes view is read from the same row as the alarm area, so the later check is
            // about the tram that got the alarm.
            TextView minutes = tram.findViewById(R.id.headboard_5);
            tram.findViewById(R.id.alarm_area).performLongClick();
            // The long press shows a RadioOptionsDialog, and the test takes it as the latest
            // dialog.
            RadioOptionsDialog dialog = (RadioOptionsDialog) ShadowDialog.getLatestDialog();
            dialog.option1.setChecked(true);
            dialog.confirmButton.performClick();

            // Confirming stores the reminder in ReminderPreferences, and that is where the service
            // later finds it.
            List<Reminders> reminders = new ReminderPreferences(main).getReminders();
            assertEquals(1, reminders.size());
            Reminders reminder = reminders.get(0);
            assertEquals(1111, reminder.getREMINDER_TYPE());
            // The tram must be more than 2 minutes away, or a reminder 2 minutes before its
            // arrival would already be past.
            assertTrue(Integer.parseInt(minutes.getText().toString()) > 2);

            // At the reminder's minute TaskService, run by the minute alarm, posts the notification.
            // (It is run here directly: JobIntentService keeps the JobScheduler of the first
            // application it saw in a static, so a job enqueued in a later test is not seen.)
            SystemClock.setCurrentTimeMillis(reminder.getReminderTime());
            TaskService service = Robolectric.buildService(TaskService.class).create().get();
            // getDeclaredMethod finds onHandleWork only because TaskService declares it itself,
            // and setAccessible lets a non-public method be invoked.
            Method work = TaskService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(service, new Intent());

            NotificationManager notifications = main.getSystemService(NotificationManager.class);
            List<Notification> posted = shadowOf(notifications).getAllNotifications();
            assertEquals(1, posted.size());
            // The text must begin with the 2-minute message, which ties the notification to the
            // option chosen in the dialog.
            assertTrue(shadowOf(posted.get(0)).getContentText().toString()
                    .startsWith("Your tram is scheduled to arrive in 2 minutes."));
            // The reminder is gone once it has fired, so a later run of the service would not post
            // it again.
            assertTrue(new ReminderPreferences(main).getReminders().isEmpty());
        }
    }

    @Test
    public void aTramOnTheBoardOpensThatTramsJourney() {
        try (StandInServers servers = StandInServers.start()) {
            PIDActivity pid = ScreenSteps.openPid(ScreenSteps.startMainPastWelcomePages(), "1005");
            ListView list = pid.findViewById(R.id.routes_list);
            ScreenSteps.idleUntil(() -> arrivals(list).getCount() > 0);
            // Index 1 of the first group is the second tram, which is the one shown in
            // service_row_2, so the tapped row and the recorded tram match.
            Tram tapped = ((DestinationGroup) arrivals(list).getItem(0)).getNextServiceTram(1);
            arrivals(list).getView(0, null, list).findViewById(R.id.service_row_2)
                    .findViewById(R.id.tram_click_area).performClick();

            // The tram's journey opens in tab 3, whatever tab the PID was in.
            ExpandableListView stops = ScreenSteps.shown(3, OnBoardActivity.class).findViewById(R.id.expandable_stops_list);
            // The journey's adapter is set only after its stops load, so the test waits for it.
            ScreenSteps.idleUntil(() -> stops.getExpandableListAdapter() != null);
            ExpandableListAdapter journey = stops.getExpandableListAdapter();
            // Every stop of every group is scanned, and the last stop with tracker ID 1005 wins.
            // If none is found the value stays null and the assertion fails.
            Date atBoardsStop = null;
            for (int group = 0; group < journey.getGroupCount(); group++) {
                for (int child = 0; child < journey.getChildrenCount(group); child++) {
                    PredictedArrivalTime arrival = (PredictedArrivalTime) journey.getChild(group, child);
                    if (arrival.getStop().getTrackerID() == 1005) {
                        atBoardsStop = arrival.getArrivalTime();
                    }
                }
            }
            // The journey's time at the board's stop equals the time the tapped tram showed on the
            // board, which proves this is that tram's journey.
            assertEquals(tapped.getArrivalTime(), atBoardsStop);
        }
    }

    /**
     * The arrivals list wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter
     * holding the DestinationGroup items is returned.
     */
    private static ListAdapter arrivals(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
