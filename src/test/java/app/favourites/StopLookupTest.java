/*
 * Runs the bundled database's search and per-stop queries. search() returns null when nothing
 * matches, a numeric query is looked up as a tracker ID, and a lower-case query still finds "State
 * Library", so name matching ignores case.
 */
package app.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.garlenix.tramtracker.objects.PointOfInterest;
import com.garlenix.tramtracker.objects.SearchResult;
import com.garlenix.tramtracker.objects.Stop;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stop search and tracker-ID lookup on the bundled database, as SearchTask and StopSearchTask ask.
 */
@RunWith(RobolectricTestRunner.class)
public class StopLookupTest {
    private final TramTrackerDatabase database = RouteLookup.getDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void searchFindsStopsOutletsAndPointsOfInterestByName() {
        SearchResult result = database.search("library", true, false, false, true, true);

        // Two stops match "library", the first filled in with its connecting trains, and with
        // these flags points of interest come back in the same result.
        assertEquals(2, result.getAlStops().size());
        Stop stop = result.getAlStops().get(0);
        assertEquals("State Library", stop.getStopName());
        assertEquals("Melbourne Central", stop.getConnectingTrains());
        assertEquals("State Library", result.getAlPointOfInterest().get(0).getName());
    }

    @Test
    public void searchFiltersByShelterAndEasyAccess() {
        // Bourke Street Mall has neither; Collins Street has both
        assertNull(database.search("Bourke", true, true, false, false, false));
        // A filter that no matching stop passes gives null rather than an empty result, while
        // stops that have both features pass both filters.
        assertEquals(2, database.search("Collins Street", true, true, true, false, false).getAlStops().size());
    }

    @Test
    public void aTrackerIdFindsItsStopWithRoutesAndPointsOfInterest() {
        SearchResult result = database.search("2005", true, false, false, false, false);

        Stop stop = result.getAlStops().get(0);
        assertEquals(2005, stop.getTrackerID());
        assertEquals("Flinders Street Station", stop.getStopName());
        assertEquals("Southbound", stop.getCityDirection());
        // getRoutesForStop returns the two routes through tracker 2005, and a stop's points of
        // interest come from RouteLookup rather than from the database object.
        assertEquals(2, database.getRoutesForStop(stop).size());
        ArrayList pois = RouteLookup.findPointsOfInterest(2005, RuntimeEnvironment.getApplication());
        assertEquals("Federation Square", ((PointOfInterest) pois.get(0)).getName());
        // An unknown tracker ID gives null, just like an unmatched name.
        assertNull(database.search("9999", true, false, false, false, false));
    }
}
