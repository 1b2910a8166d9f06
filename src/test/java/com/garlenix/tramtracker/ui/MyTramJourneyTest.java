/*
 * Opens My Tram in tab 3, types a tram number and taps search, against StandInServers. A known
 * number leads to the on-board journey, which is checked for its vehicle number, its list layout
 * and the stop screen a row opens. An unknown number must leave tab 3 on My Tram and show the
 * invalid-tram toast. openMyTram and search are shared by all three tests, and each test waits
 * with idleUntil for the servers' answer before checking anything.
 */
package com.garlenix.tramtracker.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 2, My Tram: a tram number on tab 3 opens the on-board journey with the tram's predicted stops
 * from the stand-in web service; a stop row opens that stop's screen. An unknown number gets the
 * invalid-tram message and stays on My Tram.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTramJourneyTest {

    @Test
    public void tramNumberShowsTheJourneyAndAStopOpensItsScreen() {
        try (StandInServers servers = StandInServers.start()) {
            MyTramActivity myTram = openMyTram();
            search(myTram, "1101");

            OnBoardActivity onBoard = ScreenSteps.shown(3, OnBoardActivity.class);
            ExpandableListView stops = onBoard.findViewById(R.id.expandable_stops_list);
            // The journey's adapter is set only after the stops load, so the test waits for it.
            ScreenSteps.idleUntil(() -> stops.getExpandableListAdapter() != null);
            // The vehicle number text only has to end with the number searched, so any prefix
            // before it is allowed.
            assertTrue(((TextView) onBoard.findViewById(R.id.vehicle_number)).getText().toString().endsWith("1101"));
            ExpandableListAdapter journey = stops.getExpandableListAdapter();
            assertTrue(journey.getGroupCount() > 0);
            ScreenSteps.click(onBoard, R.id.btn_switch_to_list);
            // In list mode the stop name takes more than half the list's width. For example, a
            // list 1080 pixels wide needs a stop name wider than 540.
            assertTrue(onBoard.findViewById(R.id.stopName).getWidth() > stops.getWidth() / 2);

            // The first stop's row is built from the adapter and clicked, and that opens the stop
            // screen in tab 3.
            View firstStop = journey.getChildView(0, 0, false, null, stops);
            firstStop.performClick();
            OnBoardStopActivity stop = ScreenSteps.shown(3, OnBoardStopActivity.class);
            // The stop screen's label shows the same name as the journey's first stop.
            assertEquals(((PredictedArrivalTime) journey.getChild(0, 0)).getStop().getStopName(),
                    ((TextView) stop.findViewById(R.id.stop_name_label)).getText().toString());
        }
    }

    @Test
    public void anInvalidTramNumberGetsItsMessage() {
        try (StandInServers servers = StandInServers.start()) {
            MyTramActivity myTram = openMyTram();
            search(myTram, "9999");

            // The answer arrives asynchronously, so the test waits for the latest toast to equal
            // the invalid-tram text.
            ScreenSteps.idleUntil(() -> Constants.kErrorInvalidTram.equals(ShadowToast.getTextOfLatestToast()));
            // The tab's current activity is still My Tram, so no journey screen opened.
            assertTrue(ScreenSteps.current(3) instanceof MyTramActivity);
        }
    }

    /** Tram 1501 runs route 5 up, to its up end, Royal Park. */
    @Test
    public void theTitleNamesTheEndTheTramRunsTo() {
        try (StandInServers servers = StandInServers.start()) {
            search(openMyTram(), "1501");
            TextView title = ScreenSteps.shown(3, OnBoardActivity.class).findViewById(R.id.route_title);
            // The title is filled in only after the journey loads, so the test waits for any text.
            ScreenSteps.idleUntil(() -> title.getText().length() > 0);
            assertEquals("5 to Royal Park via Domain Road", title.getText().toString());
        }
    }

    private static MyTramActivity openMyTram() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        // The tab is switched directly, without a tap, before My Tram is looked up in tab 3.
        main.setCurrentTab(3);
        return ScreenSteps.shown(3, MyTramActivity.class);
    }

    private static void search(MyTramActivity myTram, String tramNumber) {
        ((EditText) myTram.findViewById(R.id.trackerIdEditText)).setText(tramNumber);
        // The number must be in the field before search is clicked, because the click starts the
        // lookup.
        myTram.findViewById(R.id.btnSearch).performClick();
    }
}
