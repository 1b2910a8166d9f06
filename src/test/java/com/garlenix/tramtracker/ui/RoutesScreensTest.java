/*
 * Tests of the Routes tab (tab 2) and of the routes list opened from Favourites. One walks from
 * the route list to a route's stops. It checks counts against the database, a one-line stop name
 * at 320dp, the direction toggle, the by-suburb view and opening a stop. Another clicks a map
 * marker and its dialog's action icon, which opens Add Favourite in tab 1. The last sets a
 * location before the app starts and expects the nearby filter to leave one route, then the footer
 * to bring all routes back.
 */
package com.garlenix.tramtracker.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.ResourceIds;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.garlenix.tramtracker.ui.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Routes (tab 2): all routes, a route's stops in both directions and by suburb, a stop, a marker's star. */
@RunWith(RobolectricTestRunner.class)
public class RoutesScreensTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routesTabListsRoutesAndARouteItsStops() {
        startMain();
        tapTab(2);
        RoutesEntryActivity entry = shown(2, RoutesEntryActivity.class);
        ExpandableListView routes = entry.findViewById(resources.ViewIds.routesList);
        // The route list has one group per route in the database.
        assertEquals(database().getRoutes().size(), routes.getExpandableListAdapter().getGroupCount());

        tapChild(routes, 0, 0);
        RoutesActivity routeScreen = shown(2, RoutesActivity.class);
        Route route = routeScreen.getIntent().getParcelableExtra("route_info");
        // A route opened from the list starts in the up direction.
        assertTrue(route.isUpDestination());
        ExpandableListView stops = routeScreen.findViewById(res.ViewIds.stop_list);
        // Stops are shown in groups, so childCount adds up the children of every group.
        assertEquals(stopsOf(route).size(), childCount(stops));
        View row = stops.getExpandableListAdapter().getChildView(0, 0, false, null, stops);
        // The row is measured at exactly 320dp, converted to pixels by the display density, with
        // free height. The stop name must fit on one line.
        row.measure(View.MeasureSpec.makeMeasureSpec((int) (320 * row.getResources().getDisplayMetrics().density),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1, ((TextView) row.findViewById(ResourceIds.ViewIds.stopNameText)).getLineCount());

        TextView title = routeScreen.findViewById(res.ViewIds.routes_text);
        String upTitle = title.getText().toString();
        click(routeScreen, res.ViewIds.direction_btn);
        assertNotEquals(upTitle, title.getText().toString());
        // The direction button has changed the title. The test's own Route is flipped to down, so
        // stopsOf gives the down stops to compare with.
        route.setIsUpDestination(false);
        assertEquals(stopsOf(route).size(), childCount(stops));

        // Gallery item 3 regroups the stops by suburb, giving as many groups as the database
        // returns for the down stops.
        tapMenu(routeScreen, res.ViewIds.gallery1, 3);
        assertEquals(database().getTicketOutletsBySuburbForStops(stopsOf(route)).size(),
                stops.getExpandableListAdapter().getGroupCount());

        // Item 0 returns to the plain stop list before a stop is tapped.
        tapMenu(routeScreen, res.ViewIds.gallery1, 0);
        tapChild(stops, 0, 0);
        StopActivity stopScreen = shown(2, StopActivity.class);
        Stop first = (Stop) stops.getExpandableListAdapter().getChild(0, 0);
        assertEquals(first.getTrackerID(), ((Stop) stopScreen.getIntent().getParcelableExtra("stop_info")).getTrackerID());
    }

    @Test
    public void starOnAShelterStopMarkerOpensAddFavourite() {
        startMain();
        tapTab(2);
        tapChild((ExpandableListView) shown(2, RoutesEntryActivity.class).findViewById(resources.ViewIds.routesList), 0, 0);
        RoutesActivity routeScreen = shown(2, RoutesActivity.class);

        // Gallery item 1 shows the map. Marker 0's tag is the Stop that the favourite is expected
        // to carry.
        tapMenu(routeScreen, res.ViewIds.gallery1, 1);
        GoogleMap map = mapOf(routeScreen.findViewById(res.ViewIds.map_view));
        Marker marker = map.getMarkers().get(0);
        map.performMarkerClick(marker);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The action icon in the marker's dialog opens Add Favourite in tab 1, although the route
        // screen is in tab 2.
        dialog.findViewById(ResourceIds.ViewIds.actionIcon).performClick();
        idle();

        AddFavouriteActivity addFavourite = shown(1, AddFavouriteActivity.class);
        Stop stop = addFavourite.getIntent().getParcelableExtra("stop_info");
        assertEquals(((Stop) marker.getTag()).getTrackerID(), stop.getTrackerID());
    }

    @Test
    public void fromFavouritesWithALocationOnlyTheNearbyRoutesShow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location dockland = new Location(LocationManager.GPS_PROVIDER);
        dockland.setLatitude(-37.819450);
        dockland.setLongitude(144.945500);
        dockland.setTime(System.currentTimeMillis());
        // The location is simulated before startMain, and near this point only route "11" is
        // expected to count as nearby.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(dockland);
        startMain();
        tapTab(1);
        click(shown(1, FavouritesActivity.class), res.ViewIds.routesButton);

        RoutesEntryActivity entry = shown(1, RoutesEntryActivity.class);
        ExpandableListView routes = entry.findViewById(resources.ViewIds.routesList);
        // The nearby filter leaves one group, route "11".
        click(entry, resources.ViewIds.nearbyRoutesContainer);
        assertEquals(1, routes.getExpandableListAdapter().getGroupCount());
        assertEquals("11", ((Route) routes.getExpandableListAdapter().getGroup(0)).getRouteNumber());

        // The footer text restores the full route list.
        click(entry, resources.ViewIds.routesFooterText);
        assertEquals(database().getRoutes().size(), routes.getExpandableListAdapter().getGroupCount());
    }

    /**
     * Adds up the children of every group, since the stop list is grouped and the group count
     * alone is not the stop count.
     */
    private static int childCount(ExpandableListView list) {
        int count = 0;
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            count += list.getExpandableListAdapter().getChildrenCount(group);
        }
        return count;
    }
}
