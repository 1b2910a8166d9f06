/*
 * Drives the tab screens through Robolectric against the servers StandInServers starts, checking
 * that a tap on one screen reaches the next: map markers open dialogs, drawer items open screens
 * or outside intents, and a refresh redraws a map. Every step waits through ScreenSteps.shown or
 * idleUntil, because the screens load their data through background work. Each test opens its
 * servers in try-with-resources, so they close even when an assertion fails. The local mapOf and
 * tapText wrap the map's asynchronous callback and the marker dialog.
 */
package com.garlenix.tramtracker.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.ResourceIds;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.favourites.FavouriteStore;
import app.favourites.RouteLookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The joins these screens rest on: each layer of the on-board map answers the taps on its own
 * markers, the on-board stop's and the timetable stop's drawers open what their items name, the
 * trip screen's refresh button redraws its map, and the board opened without a stop (nearest
 * favourite) has a star that answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJoinsTest {

    @Test
    public void onBoardMapLayersAndStopDrawer() {
        try (StandInServers servers = StandInServers.start()) {
            // Starts past the welcome pages, so their dialog no longer shows while the tabs are
            // tapped.
            TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
            // Tab 3 holds the tram search; shown waits until the tab's screen is a MyTramActivity
            // instead of reading whatever the tab held at the moment of switching.
            main.setCurrentTab(3);
            MyTramActivity myTram = ScreenSteps.shown(3, MyTramActivity.class);
            ((EditText) myTram.findViewById(R.id.trackerIdEditText)).setText("1101");
            // The search by tracker ID replaces the tab's screen with the on-board view in the
            // same tab 3.
            myTram.findViewById(R.id.btnSearch).performClick();
            OnBoardActivity onBoard = ScreenSteps.shown(3, OnBoardActivity.class);
            // Returns only after the map's callback has delivered the map, so the marker reads
            // below never see a null map.
            GoogleMap map = mapOf(onBoard.findViewById(R.id.view_arrival_times));
            // The markers come from background loading, so the list is read only once it holds
            // more than two of them.
            ScreenSteps.idleUntil(() -> map.getMarkers().size() > 2);

            // The stop markers come first, the current and next stops' arrival markers last: an
            // upcoming stop's marker shows its arrival time.
            List<Marker> markers = map.getMarkers();
            String departed = main.getString(ResourceIds.StringIds.departedText);
            // The first marker's dialog line must differ from the departed text, so the layer that
            // owns it must not treat its stop as already passed.
            assertNotEquals(departed, tapText(map, markers.get(0)));
            Marker next = markers.get(markers.size() - 1);
            // The expected text is the last marker's own tag, a PredictedArrivalTime, formatted
            // with the app's 12-hour pattern, so the tap handler must show that tagged arrival
            // time.
            assertEquals(new SimpleDateFormat(main.getString(R.string.timeFormat12Hour))
                    .format(((PredictedArrivalTime) next.getTag()).getArrivalTime()), tapText(map, next));

            ExpandableListView stops = onBoard.findViewById(R.id.expandable_stops_list);
            // Binds child 0 of group 0 with no view to reuse and clicks it, so the row's own click
            // listener runs as on a user's tap.
            stops.getExpandableListAdapter().getChildView(0, 0, false, null, stops).performClick();
            OnBoardStopActivity stop = ScreenSteps.shown(3, OnBoardStopActivity.class);
            GridView drawer = stop.findViewById(R.id.gridview);
            // Drawer item 0 answers in tab 1, not tab 3, so this join crosses tabs.
            drawer.getAdapter().getView(0, null, drawer).performClick();
            ScreenSteps.shown(1, AddFavouriteActivity.class);
        }
    }

    @Test
    public void timetableStopDrawerAndTripRefresh() {
        try (StandInServers servers = StandInServers.start()) {
            TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
            // The up direction is set on the returned Route before the stop lookup, which passes
            // true for the same direction.
            Route route = (Route) RouteLookup.getDatabase(main).getRoutes().get(0);
            route.setIsUpDestination(true);
            Stop stop = (Stop) RouteLookup.getDatabase(main).getStopsOnRoute(route.getRouteNumber(), true).get(0);
            // The extras are keyed "stop_info" and "route_info"; the timetable stop screen must
            // read the same keys to find its stop and route.
            Intent timetableStop = new Intent(main, TimetableStopActivity.class)
                    .putExtra("stop_info", stop).putExtra("route_info", route);
            main.showInTab(4, "timetable stop", timetableStop);

            GridView drawer = ScreenSteps.shown(4, TimetableStopActivity.class).findViewById(R.id.menu_grid);
            // Drawer item 2 leaves the app: it must start an ACTION_VIEW intent whose data ends in
            // the stop's coordinates.
            drawer.getAdapter().getView(2, null, drawer).performClick();
            // A screen hosted in a tab starts activities through its parent, so the intent is
            // recorded on the main activity.
            Intent directions = shadowOf((Activity) main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, directions.getAction());
            // Coordinates are stored as millionths of a degree; for example a latitudeE6 of
            // 12345678 divided by 1E6 gives 12.345678, and the expected ending is the two degree
            // values joined by a comma.
            assertTrue(directions.getDataString().endsWith(stop.getLatitudeE6() / 1E6 + "," + stop.getLongitudeE6() / 1E6));
            // Drawer item 1 replaces the timetable stop screen in tab 4 with the nearby screen.
            drawer.getAdapter().getView(1, null, drawer).performClick();
            ScreenSteps.shown(4, NearbyActivity.class);

            // Item 1 replaced the timetable stop screen, so it is shown again with the same intent
            // before its timetable button is tried.
            main.showInTab(4, "timetable stop", timetableStop);
            ScreenSteps.shown(4, TimetableStopActivity.class).findViewById(R.id.timetable_button).performClick();
            ListView times = ScreenSteps.shown(4, TimetableActivity.class).findViewById(R.id.content_list);
            // The adapter is set and filled after background loading; the wait needs both a set
            // adapter and more than one row.
            ScreenSteps.idleUntil(() -> times.getAdapter() != null && times.getAdapter().getCount() > 1);
            // The first departure row opens the trip screen in the same tab 4.
            times.getAdapter().getView(0, null, times).performClick();
            ScheduleDepartureActivity trip = ScreenSteps.shown(4, ScheduleDepartureActivity.class);
            GoogleMap map = mapOf(trip.findViewById(R.id.map_view));
            ScreenSteps.idleUntil(() -> !map.getMarkers().isEmpty());
            // The toggle is pressed first, so the refresh below is tried with the map in its
            // toggled state.
            trip.findViewById(R.id.map_toggle).performClick();
            List<Marker> before = map.getMarkers();
            // No wait follows the click, so the redraw must happen within the click itself.
            trip.findViewById(R.id.refresh_button).performClick();
            assertEquals(before.size(), map.getMarkers().size());
            // assertNotSame compares references: the same number of markers but a new first Marker
            // object shows the refresh cleared the markers and drew them again.
            assertNotSame(before.get(0), map.getMarkers().get(0));
        }
    }

    @Test
    public void boardWithoutAStopTakesTheNearestFavouriteAndItsStarAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the main screen starts, so the board may
        // register for GPS updates, which the wait below depends on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The saved entry screen "journeys" opens the arrivals board without a stop.
        app.getSharedPreferences("com.garlenix.tramtracker", Context.MODE_PRIVATE).edit()
                .putInt("com.garlenix.tramtracker.DefaultEntryScreen", 2).commit();
        // The favourite points at tracker ID 1002 and carries the app's own all-routes string as
        // its filter, so the board has one stop to choose.
        Stop saved = new Stop();
        saved.setTrackerID(1002);
        Favourite favourite = new Favourite();
        favourite.setName("Arts");
        favourite.setStop(saved);
        favourite.setAlRoutes(new ArrayList<>(Collections.singletonList(app.getString(R.string.all_routes))));
        // Saved with a null group before the app starts, so the board can find it the first time
        // it looks.
        new FavouriteStore(app).save(null, favourite);

        try (StandInServers servers = StandInServers.start()) {
            ScreenSteps.startMainPastWelcomePages();
            // Tab 1 holds the arrivals board, opened here by the saved entry screen.
            PIDActivity pid = ScreenSteps.shown(1, PIDActivity.class);
            LocationManager location = pid.getSystemService(LocationManager.class);
            // simulateLocation only reaches listeners already registered, so the fix is sent once
            // the board has asked for GPS updates.
            ScreenSteps.idleUntil(() -> !shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-37.8212);
            fix.setLongitude(144.9689);
            // The fix is stamped with the current time, as a live fix would be.
            fix.setTime(System.currentTimeMillis());
            shadowOf(location).simulateLocation(fix);
            // The board shows the stored stop's name once it has chosen the favourite nearest the
            // fix.
            ScreenSteps.idleUntil(() -> ((TextView) pid.findViewById(R.id.stop_name)).getText().toString().contains("Arts Precinct"));

            // The star answers with an alert titled with the favourite's name; the wait covers any
            // background step before the alert opens.
            pid.findViewById(R.id.favourite_icon).performClick();
            ScreenSteps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Arts".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        }
    }

    private static GoogleMap mapOf(MapView view) {
        // A one-slot array lets the callback lambda hand back the map, since a lambda can only
        // read effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        // The callback may run on a later looper pass, so the method waits for it instead of
        // returning null.
        ScreenSteps.idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** Taps the marker and returns the second line of the stop dialog it opens. */
    private static String tapText(GoogleMap map, Marker marker) {
        map.performMarkerClick(marker);
        // The wait needs the dialog both created and showing before its text is read.
        ScreenSteps.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(ResourceIds.ViewIds.secondLine)).getText().toString();
        // Dismissing the dialog keeps a later call's wait from passing on this one while it still
        // shows.
        dialog.dismiss();
        return text;
    }
}
