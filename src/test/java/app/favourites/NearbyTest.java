/*
 * Checks the bundled database's nearby queries from one fixed point near Flinders Street and one
 * far from the network, using a database taken once per test instance from RouteLookup.
 */
package app.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.garlenix.tramtracker.objects.NearbyStop;
import com.garlenix.tramtracker.objects.NearbyStopsLimitedByNoOfStops;
import com.garlenix.tramtracker.objects.NearbyTicketOutlet;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Nearby stops and ticket outlets for a location, as NearbyStopsFinder asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    private final TramTrackerDatabase database = RouteLookup.getDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void stopsAndOutletsNearALocationComeNearestFirst() {
        Location atFlindersStreet = location(-37.8181, 144.9670);

        NearbyStopsLimitedByNoOfStops stops = database.getNearbyStopsLimited(atFlindersStreet);
        ArrayList<NearbyStop> nearest = stops.getNearbyStops();
        // The limited query returns exactly ten stops, nearest first: each distance is checked to
        // be no greater than the next.
        assertEquals(10, nearest.size());
        assertEquals("Flinders Street Station", nearest.get(0).getStop().getStopName());
        for (int i = 1; i < nearest.size(); i++) {
            assertTrue(nearest.get(i - 1).getIntDistance() <= nearest.get(i).getIntDistance());
        }
        // The shelter and easy-access lists must hold only stops with that flag set; an empty list
        // passes these loops trivially.
        for (NearbyStop stop : stops.getShelterStops()) {
            assertTrue(stop.getStop().isHasShelter());
        }
        for (NearbyStop stop : stops.getEasyAccessStops()) {
            assertTrue(stop.getStop().isEasyAccessStop());
        }

        ArrayList outlets = database.getNearestTicketOutlets(atFlindersStreet);
        NearbyTicketOutlet first = (NearbyTicketOutlet) outlets.get(0);
        assertEquals("Station Kiosk", first.getTicketOutlet().getName());
        // The outlet list is raw, hence the cast; the nearest outlet must be closer than 50 in
        // getIntDistance()'s units.
        assertTrue(first.getIntDistance() < 50);
    }

    @Test
    public void aLocationFarFromTheNetworkHasNoStopsNearby() {
        // The unlimited query returns an empty list, not null, when no stop is within reach.
        assertTrue(database.getNearbyStops(location(-37.9500, 145.1500)).isEmpty());
    }

    private static Location location(double latitude, double longitude) {
        // The provider string is arbitrary; only latitude and longitude are set.
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
