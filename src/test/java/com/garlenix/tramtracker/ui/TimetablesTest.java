/*
 * Walks from the More tab into timetables, a route, a stop and its departure list, with the data
 * served by StandInServers, which are closed by the try-with-resources even on failure. The test
 * then loads a second page, sets an alarm by long press, picks a later time, opens one trip and
 * comes back. Each network step is asynchronous, so every check waits through
 * ScreenSteps.idleUntil. The departures helper strips the footer wrapper from the list's adapter.
 * firstDeparture reads the first tram's arrival time in milliseconds, which is how a reload of the
 * list is detected.
 */
package com.garlenix.tramtracker.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.RadioOptionsDialog;
import com.garlenix.tramtracker.ui.util.ReminderPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 3, timetables: More, timetables, a route, a stop without points of interest (its Timetable button shows),
 * its scheduled departures from the stand-in web service ("Load more" adds the next ones, a long press sets a
 * departure alarm), and one departure's trip with its stops.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetablesTest {

    @Test
    public void routeStopDeparturesAndATripsStops() {
        try (StandInServers servers = StandInServers.start()) {
            TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
            main.setCurrentTab(4);
            ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.timeTableListLayout).performClick();

            TimetableRoutesActivity routes = ScreenSteps.shown(4, TimetableRoutesActivity.class);
            ExpandableListView routeList = routes.findViewById(R.id.routes_list);
            // Rows are built from the adapter and clicked directly; clicking the first child of
            // the first group opens that route.
            routeList.getExpandableListAdapter().getChildView(0, 0, false, null, routeList).performClick();

            TimetableRouteActivity route = ScreenSteps.shown(4, TimetableRouteActivity.class);
            ExpandableListView stopList = route.findViewById(R.id.stops_list);
            ExpandableListAdapter stops = stopList.getExpandableListAdapter();
            assertTrue(stops.getGroupCount() > 0);
            // Group 1, child 1 is a stop without points of interest, which is the condition for
            // its Timetable button to show.
            stops.getChildView(1, 1, false, null, stopList).performClick();

            TimetableStopActivity stop = ScreenSteps.shown(4, TimetableStopActivity.class);
            assertEquals(0, ((LinearLayout) stop.findViewById(R.id.list_container)).getChildCount());
            assertTrue(stop.findViewById(R.id.timetable_button).isShown());
            stop.findViewById(R.id.timetable_button).performClick();

            TimetableActivity timetable = ScreenSteps.shown(4, TimetableActivity.class);
            ListView times = timetable.findViewById(R.id.content_list);
            // departures returns null until the adapter is set, so the null check must come before
            // the count.
            ScreenSteps.idleUntil(() -> departures(times) != null && departures(times).getCount() > 0);

            // "Load more", the list's footer, adds the next departures.
            int firstPage = departures(times).getCount();
            // The footer is the last position of the outer adapter, whose count includes it;
            // departures' count excludes it, so firstPage counts trams only.
            times.getAdapter().getView(times.getAdapter().getCount() - 1, null, times).performClick();
            ScreenSteps.idleUntil(() -> departures(times).getCount() > firstPage);

            // A long press on the second departure (trams leave every 10 minutes) sets a 5-minute alarm.
            departures(times).getView(1, null, times).performLongClick();
            // The long press shows the alarm dialog as the latest dialog; option1 is the choice
            // the test confirms.
            RadioOptionsDialog dialog = (RadioOptionsDialog) ShadowDialog.getLatestDialog();
            dialog.option1.setChecked(true);
            dialog.confirmButton.performClick();
            // The reminder is read back from stored preferences, and index 0 assumes no reminder
            // was stored before in this test.
            Reminders reminder = (Reminders) new ReminderPreferences(main).getReminders().get(0);
            assertEquals(2222, reminder.getREMINDER_TYPE());

            // A time chosen for the departures is kept when the screen comes back from a trip.
            Calendar chosen = Calendar.getInstance();
            // The new time must lie ahead of the current list so that the first departure changes.
            chosen.add(Calendar.MINUTE, 45);
            long before = firstDeparture(times);
            timetable.findViewById(R.id.time_button).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting on a changed first departure, not only on a count, because the old list
            // still has items while the reload runs.
            ScreenSteps.idleUntil(() -> departures(times).getCount() > 0 && firstDeparture(times) != before);
            long fromChosen = firstDeparture(times);

            // Tapping the first departure opens its trip in the same tab.
            departures(times).getView(0, null, times).performClick();
            ScheduleDepartureActivity trip = ScreenSteps.shown(4, ScheduleDepartureActivity.class);
            ExpandableListView tripStops = trip.findViewById(R.id.stop_list);
            ScreenSteps.idleUntil(() -> tripStops.getExpandableListAdapter() != null
                    && tripStops.getExpandableListAdapter().getGroupCount() > 0);
            // A stop's name keeps at least half the row beside the route line, time and icons.
            assertTrue(trip.findViewById(R.id.stop_label).getWidth() > tripStops.getWidth() / 2);

            ScreenSteps.back();
            ScreenSteps.shown(4, TimetableActivity.class);
            // getLatestDialog is never null here because the time picker was shown earlier; the
            // list is ready only once no dialog is still showing.
            ScreenSteps.idleUntil(() -> departures(times).getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
            // The first departure is the same as before the trip, so the chosen time survived
            // leaving and returning.
            assertEquals(fromChosen, firstDeparture(times));
        }
    }

    private static long firstDeparture(ListView list) {
        // Arrival time as epoch milliseconds, compared by value between reloads.
        return ((Tram) departures(list).getItem(0)).getArrivalTime().getTime();
    }

    private static ListAdapter departures(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer makes ListView wrap the adapter in a HeaderViewListAdapter; unwrapping yields
        // only the departures, and a missing adapter gives null.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
