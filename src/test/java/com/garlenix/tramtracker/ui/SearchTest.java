/*
 * Opens the search from the More tab (tab 4) and drives it against servers started fresh for each
 * test, checking the result list, the map markers and the toasts for bad queries. Each test goes
 * through openSearch and then searchFor, and then waits on the results screen's list or map, since
 * results arrive after background work. The row helper binds the first row of a given result kind
 * so a test can click it as a user would.
 */
package com.garlenix.tramtracker.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.ui.util.PointOfInterestDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 1, search: the More tab's search finds stops, ticket outlets and points of interest in the
 * database; the results show as a list and as map markers, and a row or marker opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Started before each test and closed after it, so no test sees another's server state.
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
    public void resultsListAndMapOpenWhatWasFound() {
        // Sheltered stops (which turns stop search on), ticket outlets, points of interest.
        SearchMainActivity search = openSearch();
        search.findViewById(R.id.searchByShelterToggle).performClick();
        search.findViewById(R.id.searchByPointToggle).performClick();
        search.findViewById(R.id.searchByPoiToggle).performClick();
        SearchResultsActivity results = searchFor(search, "Southbank");

        // Four sheltered stops, the pharmacy and the arts centre, in the list and on the map.
        ListView list = results.findViewById(R.id.listView);
        // The list fills after background work; six rows are the four stops, the outlet and the
        // place the query should find.
        ScreenSteps.idleUntil(() -> list.getAdapter().getCount() == 6);
        GoogleMap[] maps = new GoogleMap[1];
        ((MapView) results.findViewById(R.id.mapView)).getMapAsync(ready -> maps[0] = ready);
        // Waits until the callback has run and the map holds all six results as markers.
        ScreenSteps.idleUntil(() -> maps[0] != null && maps[0].getMarkers().size() == 6);
        GoogleMap map = maps[0];

        // Keeps the last marker tagged with a PointOfInterest; the click below needs one to exist.
        Marker place = null;
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof PointOfInterest) {
                place = marker;
            }
        }
        map.performMarkerClick(place);
        // The marker tap must open a PointOfInterestDialog rather than some other dialog.
        ScreenSteps.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PointOfInterestDialog);
        // A place is neither a favourite nor a stop in the free zone.
        View flag = ShadowDialog.getLatestDialog().findViewById(R.id.flagIcon);
        // The flag passes whether it is missing from the layout or present but not shown.
        assertTrue(flag == null || !flag.isShown());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialogFreeZoneIcon).isShown());

        // The list row of the first TicketOutlet result opens the outlet screen in the same tab 4.
        row(list, TicketOutlet.class).performClick();
        OutletActivity outlet = ScreenSteps.shown(4, OutletActivity.class);
        assertEquals("Southbank Pharmacy", ((TextView) outlet.findViewById(R.id.outlet_name_label)).getText().toString());
    }

    @Test
    public void stopSearchAsItOpensFindsTheStopsNamed() {
        // No toggle is pressed: stop search is on as the screen opens, and this query yields two
        // rows.
        SearchResultsActivity results = searchFor(openSearch(), "Collins");
        ListView list = results.findViewById(R.id.listView);
        ScreenSteps.idleUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void emptyShortAndUnmatchedQueriesGetTheirMessages() {
        SearchMainActivity search = openSearch();
        EditText input = search.findViewById(R.id.searchInput);

        // An empty query is refused at once, so the toast is read straight after the click with no
        // wait.
        search.findViewById(R.id.searchButton).performClick();
        assertEquals(search.getString(R.string.searchEmptyQuery), ShadowToast.getTextOfLatestToast());

        // A two-letter query is refused as too short, again without background work.
        input.setText("So");
        search.findViewById(R.id.searchButton).performClick();
        assertEquals(search.getString(R.string.searchQueryTooShort), ShadowToast.getTextOfLatestToast());

        // An unmatched query needs the search to run, so the toast is waited for, and afterwards
        // tab 4 must still show the search screen.
        input.setText("Zanzibar");
        search.findViewById(R.id.searchButton).performClick();
        ScreenSteps.idleUntil(() -> search.getString(R.string.searchNoResults).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ScreenSteps.current(4) instanceof SearchMainActivity);
    }

    private static SearchMainActivity openSearch() {
        TramTrackerMainActivity main = ScreenSteps.startMainPastWelcomePages();
        main.setCurrentTab(4);
        // On the More screen, the view miniMapLayout is the entry that opens the search.
        ScreenSteps.shown(4, MoreActivity.class).findViewById(R.id.miniMapLayout).performClick();
        return ScreenSteps.shown(4, SearchMainActivity.class);
    }

    private static SearchResultsActivity searchFor(SearchMainActivity search, String query) {
        ((EditText) search.findViewById(R.id.searchInput)).setText(query);
        search.findViewById(R.id.searchButton).performClick();
        return ScreenSteps.shown(4, SearchResultsActivity.class);
    }

    /** The bound row of the first result of the given kind. */
    private static View row(ListView list, Class<?> kind) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (kind.isInstance(adapter.getItem(i))) {
                return adapter.getView(i, null, list);
            }
        }
        // Failing here names the missing kind, instead of a null row failing later.
        throw new AssertionError("no " + kind.getSimpleName() + " in the results");
    }
}
