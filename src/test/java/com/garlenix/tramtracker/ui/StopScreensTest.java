/*
 * Drives the stop screen through the tab shell with the ScreenSteps helpers. The first test opens
 * a stop and checks its title and point-of-interest rows against the route lookup. It then follows
 * the stop's menu to Nearby and its PID button, checking that each screen received the same stop
 * by tracker ID. The second test reaches a stop through the Routes tab's lists and checks that a
 * stop with no points of interest still shows its title and star.
 */
package com.garlenix.tramtracker.ui;

import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.favourites.RouteLookup;

import com.garlenix.tramtracker.objects.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlenix.tramtracker.ui.ScreenSteps.*;
import static org.junit.Assert.*;

/** Stop (StopActivity): its details, connections and points of interest; the PID button and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StopScreensTest {

    @Test
    public void stopShowsItsDetailsAndPointsOfInterestAndOpensThePid() {
        startMain();
        StopActivity stopScreen = openFirstStop();
        // The stop under test is read back from the intent that opened the screen, so the checks
        // hold whichever stop comes first.
        Stop stop = stopScreen.getIntent().getParcelableExtra("stop_info");

        String title = ((TextView) stopScreen.findViewById(res.ViewIds.stop_title)).getText().toString();
        // endsWith allows text before the name, and the title is passed as the message so a
        // failure shows it.
        assertTrue(title, title.endsWith(stop.getStopName()));
        LinearLayout pointsOfInterest = stopScreen.findViewById(res.ViewIds.content_list);
        // The expected count comes from the same lookup keyed by the stop's tracker ID, so each
        // point of interest must give exactly one child row.
        assertEquals(RouteLookup.findPointsOfInterest(stop.getTrackerID(), RuntimeEnvironment.getApplication()).size(),
                pointsOfInterest.getChildCount());

        // The menu item at position 1 opens Nearby, which must be centred on this stop through its
        // map_centre extra.
        tapMenu(stopScreen, res.ViewIds.menu_grid, 1);
        NearbyActivity nearby = shown(2, NearbyActivity.class);
        assertEquals(stop.getTrackerID(), ((Stop) nearby.getIntent().getParcelableExtra("map_centre")).getTrackerID());

        // After Back, the stop screen must again be the one shown on tab 2 before its PID button
        // is clicked.
        back();
        click(shown(2, StopActivity.class), res.ViewIds.pid_button);
        PIDActivity pid = shown(2, PIDActivity.class);
        assertEquals(stop.getTrackerID(), ((Stop) pid.getIntent().getParcelableExtra("stop_info")).getTrackerID());
    }

    @Test
    public void aStopWithoutPointsOfInterestShowsItsNameAndStar() {
        startMain();
        tapTab(2);
        tapChild((ExpandableListView) shown(2, RoutesEntryActivity.class).findViewById(resources.ViewIds.routesList), 0, 0);
        // Group 1, child 1 of the route's stop list is a stop without points of interest, which
        // the empty-list check below relies on.
        tapChild((ExpandableListView) shown(2, RoutesActivity.class).findViewById(res.ViewIds.stop_list), 1, 1);
        StopActivity stopScreen = shown(2, StopActivity.class);

        assertEquals(0, ((LinearLayout) stopScreen.findViewById(res.ViewIds.content_list)).getChildCount());
        assertTrue(stopScreen.findViewById(res.ViewIds.stop_title).isShown());
        assertTrue(stopScreen.findViewById(res.ViewIds.favourite_icon).isShown());
    }
}
