/*
 * Robolectric tests of screens reached from More, from Routes or by intent. They cover the ticket
 * outlets by suburb, one outlet and the map intent its button starts, a point of interest's
 * labels, the network map's WebView content with and without saved maps, and the City Circle page
 * URL. Each test starts the main activity, walks to a screen in a tab or places it there with
 * showInTab, and compares its views with values taken from the same database, lookups or stores
 * the app reads. Two private helpers build a saved NetworkMap and read a TextView.
 */
package com.garlenix.tramtracker.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.favourites.RouteLookup;

import com.garlenix.tramtracker.objects.NetworkMap;
import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.objects.TicketOutletBySuburb;
import com.garlenix.tramtracker.ui.util.NetworkMapStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.garlenix.tramtracker.ui.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Ticket outlets and an outlet, a point of interest, the network map and the City Circle page. */
@RunWith(RobolectricTestRunner.class)
public class OutletsAndMapScreensTest {

    @Test
    public void moreOpensTheOutletsBySuburbAndAnOutletWithItsDirections() {
        TramTrackerMainActivity main = startMain();
        tapTab(4);
        // The defaultPageLayout row on More opens the ticket outlets list in tab 4.
        click(shown(4, MoreActivity.class), AppResources.ViewIds.defaultPageLayout);
        TicketOutletsListActivity outlets = shown(4, TicketOutletsListActivity.class);
        ExpandableListView list = outlets.findViewById(res.ViewIds.outlets_list);
        ArrayList bySuburb = database().getTicketOutletsBySuburb();
        // The list has one group per suburb, so the group count must equal the size of the
        // database's by-suburb list.
        assertEquals(bySuburb.size(), list.getExpandableListAdapter().getGroupCount());

        // Child 0 of group 0 is the first outlet of the first suburb, the same outlet the next
        // lines read from the database.
        tapChild(list, 0, 0);
        OutletActivity outletScreen = shown(4, OutletActivity.class);
        TicketOutlet outlet = (TicketOutlet) ((TicketOutletBySuburb) bySuburb.get(0)).getTicketOutlets().get(0);
        assertEquals(outlet.getName(), text(outletScreen, com.garlenix.tramtracker.R.id.outlet_name_label));
        assertEquals(outlet.getAddress(), text(outletScreen, com.garlenix.tramtracker.R.id.stop_facilities_label));

        click(outletScreen, com.garlenix.tramtracker.R.id.about_map_button);
        // The directions button starts an activity outside the tabs, so its intent is taken from
        // the application's started-activity queue.
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The data string must end in "lat,lon" in decimal degrees. For example, -37810000 and
        // 144960000 give "-37.81,144.96".
        assertTrue(directions.getDataString().endsWith(outlet.getLatitudeE6() / 1e6 + "," + outlet.getLongitudeE6() / 1e6));
    }

    @Test
    public void pointOfInterestShowsItsConnections() {
        TramTrackerMainActivity main = startMain();
        PointOfInterest poi = null;
        // Only the first point of interest found along the first route is kept; later stops never
        // replace it. If no stop has one, poi stays null and reading its name throws.
        for (Stop stop : stopsOf(firstRoute())) {
            ArrayList pois = RouteLookup.findPointsOfInterest(stop.getTrackerID(), main);
            if (poi == null && !pois.isEmpty()) {
                poi = (PointOfInterest) pois.get(0);
            }
        }
        // The intent carries the poi under "poi_info", and showInTab places it in the current tab
        // with CLEAR_TOP set.
        Intent intent = new Intent(main, PointOfInterestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("poi_info", poi);
        main.showInTab(main.getCurrentTab(), main.getString(com.garlenix.tramtracker.R.string.poi_screen), intent);
        idle();

        PointOfInterestActivity screen = shown(main.getCurrentTab(), PointOfInterestActivity.class);
        assertEquals(poi.getName(), text(screen, com.garlenix.tramtracker.R.id.poi_name_label));
        // A poi with no connecting trams shows the not_available string, so the expected text
        // makes the same choice.
        String trams = poi.getConnectingTrams() != null ? poi.getConnectingTrams() : screen.getString(com.garlenix.tramtracker.R.string.not_available);
        assertEquals(trams, text(screen, com.garlenix.tramtracker.R.id.connecting_trams_label));
    }

    @Test
    public void networkMapWithoutASavedMapShowsTheBundledOne() {
        startMain();
        tapTab(2);
        // No maps were saved, so the HTML loaded into the WebView must refer to the bundled asset
        // image.
        click(shown(2, RoutesEntryActivity.class), resources.ViewIds.networkMapButton);
        NetworkMapActivity map = shown(2, NetworkMapActivity.class);
        WebView webView = map.findViewById(com.garlenix.tramtracker.R.id.webview);
        // The WebView is loaded after the screen starts, so the test waits until
        // loadDataWithBaseURL has been called.
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("file:///android_asset/network_map_201705010000.png"));
    }

    @Test
    public void networkMapShowsTheNewestSavedMapAlreadyActive() throws Exception {
        TramTrackerMainActivity main = startMain();
        // Three maps sit around now: one 20 days old, one a day old and one due tomorrow (86400000
        // ms is a day). The day-old map is the newest whose activation has passed, so it is the
        // one expected, and only its file is written.
        long now = System.currentTimeMillis();
        ArrayList<NetworkMap> maps = new ArrayList<>();
        maps.add(savedMap("map_older.png", now - 20 * 86400000L));
        maps.add(savedMap("map_newest.png", now - 86400000L));
        maps.add(savedMap("map_future.png", now + 86400000L));
        new NetworkMapStore(main).saveNetworkMaps(maps);
        // A 4×4 PNG is written to the app's private files under the newest map's name, so the
        // screen has an image to load.
        try (FileOutputStream out = main.openFileOutput("map_newest.png", Context.MODE_PRIVATE)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        tapTab(2);
        click(shown(2, RoutesEntryActivity.class), resources.ViewIds.networkMapButton);
        WebView webView = shown(2, NetworkMapActivity.class).findViewById(com.garlenix.tramtracker.R.id.webview);
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // A saved map is embedded as base64 PNG data, unlike the bundled map, which is referred to
        // by its asset path.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("data:image/png;base64,"));
    }

    /**
     * Builds a map entry whose activation date is a millisecond timestamp stored as a string. It
     * is flagged available with 1 and has a URL ending in its file name.
     */
    private static NetworkMap savedMap(String fileName, long activeFrom) {
        NetworkMap map = new NetworkMap();
        map.setFileName(fileName);
        map.setActivateDate(String.valueOf(activeFrom));
        map.setUrl("http://127.0.0.1/" + fileName);
        map.setIsMapAvailable(1);
        return map;
    }

    @Test
    public void cityCircleStartedByItsIntentLoadsItsPage() {
        TramTrackerMainActivity main = startMain();
        // City Circle is opened straight from its intent in tab 4, without going through the
        // menus.
        main.showInTab(4, "City Circle", new Intent(main, CityCircleActivity.class));
        idle();
        CityCircleActivity page = shown(4, CityCircleActivity.class);
        WebView webView = page.findViewById(res.ViewIds.webView);
        // The loaded URL is the application's webPagesBaseUrl followed by the cityCirclePath
        // string.
        assertEquals(MainApplication.webPagesBaseUrl + page.getString(res.StringIds.cityCirclePath), shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Reads the current text of the TextView with this id on the given screen.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
