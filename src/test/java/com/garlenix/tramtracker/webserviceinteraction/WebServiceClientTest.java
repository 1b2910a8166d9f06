/*
 * Calls WebServiceClient directly on the test thread against the tram web service of
 * StandInServers, and checks the objects it parses from each answer. setUp starts the servers,
 * freezes the service's clock at noon today, builds TramTrackerMainActivity, whose startup begins
 * fetching the device token, and only then takes the shared client; tearDown closes the servers.
 * Some results travel outside the returned objects, in statics of PredictedTimeResultSingleton and
 * in Constants.token, so the tests read those as well. The stop helper makes a Stop that carries
 * nothing but its tracker ID.
 */
package com.garlenix.tramtracker.webserviceinteraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.PredictedTimeResult;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.ServiceInfo;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import registry.PredictedTimeResultSingleton;
import tramserver.TramWebService;

/**
 * Predictions, timetables and the device token through WebServiceClient, answered by the stand-in
 * tram web service. Its clock stands at 12:00 today: route 1 reaches Flinders Street Station
 * (northbound, 1005) at 7 minutes past each ten, route 5 at 9 past.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
    private StandInServers servers;
    private TramWebService service;
    private WebServiceClient client;
    private TramTrackerMainActivity main;
    /**
     * Serves both as the service's frozen time and as the start time asked of the timetable, so
     * expected arrivals can be computed from it.
     */
    private Calendar noon;

    @Before
    public void setUp() {
        servers = StandInServers.start();
        service = servers.tramWebService();
        // Zeroing everything below the hour makes noon exactly 12:00:00.000 today in the default
        // time zone.
        noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        long time = noon.getTimeInMillis();
        // The lambda returns the captured value, so the service's clock stays at noon for the
        // whole test.
        service.setClock(() -> time);
        // Built before the client is taken; the token test depends on this activity's startup
        // fetch.
        main = Robolectric.buildActivity(TramTrackerMainActivity.class).setup().get();
        client = TramTrackerApiProvider.getInstance();
    }

    @After
    public void tearDown() {
        // servers stays null if start threw, and closing it then would hide the real failure
        // behind a NullPointerException.
        if (servers != null) {
            servers.close();
        }
    }

    @Test
    public void predictionsForAStopGroupTheNextTramsOfEachRoute() {
        // Called with false here; the call below passes true and gets only low-floor trams.
        ServiceInfo all = client.getServiceInfoForStop(stop(1005), false);

        assertEquals(2, all.getRoutes().size());
        Route first = all.getRoutes().get(0);
        assertEquals("1", first.getRouteNumber());
        assertEquals(3, first.getNextServices().size());
        Tram next = first.getNextServices().get(0);
        assertEquals("Carlton North", next.getDestination());
        // Route 1 arrives at 7 past each ten, so from 12:00 the first tram is at 12:07 (7 minutes)
        // and the next at 12:17 (17 minutes).
        assertEquals(7, next.getMinutesFromServerResponseTime());
        assertEquals(17, first.getNextServices().get(1).getMinutesFromServerResponseTime());

        ArrayList<Route> routes = new ArrayList<Route>();
        // Asks again for the second route of the answer only; the reply must hold just that route.
        routes.add(all.getRoutes().get(1));
        ServiceInfo one = client.getServiceInfoForRoutes(stop(1005), routes, true);
        assertEquals(1, one.getRoutes().size());
        assertEquals("Royal Park", one.getRoutes().get(0).getDestination());
        for (Tram tram : one.getRoutes().get(0).getNextServices()) {
            assertTrue(tram.isLowFloor());
        }
    }

    @Test
    public void predictionsForATramListItsNextStopsAndItsDisruption() {
        // Set on route 1 before the call, so the prediction result carries it.
        service.setDisruption(1, "Trams are delayed at Bourke St");
        Tram tram = new Tram();
        // Only the vehicle number is given; route and direction come from the service's answer.
        tram.setVehicleNumber(1103);

        PredictedTimeResult result = client.getTramPredictions(tram);

        // 1103 runs route 1 northbound; its next trip leaves Southbank Boulevard at 12:33
        assertEquals(8, result.getAlPredictedArrivalTime().size());
        assertEquals(1001, result.getAlPredictedArrivalTime().get(0).getStop().getTrackerID());
        assertTrue(result.isUpDirection());
        // This flag is a static that the client sets as a side effect, not a field of the result;
        // it is true because at 12:00 the tram's next trip has not yet left.
        assertTrue(PredictedTimeResultSingleton.isAtLayover);
        assertTrue(result.isHasDisruption());
        assertEquals("Trams are delayed at Bourke St", result.getServiceDisruption().getDisruptionDescription());
        assertTrue(result.getServiceDisruption().isHasAdditionalInfoOnWebsite());
    }

    @Test
    public void aTimetableListsTheScheduledDeparturesFromTheTimeAsked() {
        // The client returns a raw ArrayList, hence the casts below.
        ArrayList trams = client.getTimetables("1005", "1", noon, true);

        assertEquals(3, trams.size());
        Tram first = (Tram) trams.get(0);
        // 7 * 60000 ms is 7 minutes, so the first departure is 12:07.
        assertEquals(noon.getTimeInMillis() + 7 * 60000L, first.getArrivalTime().getTime());
        assertEquals("Carlton North", first.getDestination());
        assertTrue(first.getTripID() > 0);
        assertTrue(((Tram) trams.get(2)).getArrivalTime().after(first.getArrivalTime()));
    }

    @Test
    public void theDeviceTokenIsFetchedAtTheStartAndAnInvalidOneIsReset() {
        // the main screen's CacheRefreshTask fetches the device token
        SharedPreferences prefs = main.getSharedPreferences(Constants.kSharedPrefIdentifier, Context.MODE_PRIVATE);
        // The token is fetched on another thread, so this busy-waits up to 10 000 ms. While
        // nothing is stored the concatenation yields "&tkn=null", which never matches; if the
        // deadline passes, the loop falls through and the assertions below fail.
        long deadline = System.currentTimeMillis() + 10000;
        while (!("&tkn=" + prefs.getString(Constants.kKeyDeviceInfo, null)).equals(Constants.token)
                && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        String issued = prefs.getString(Constants.kKeyDeviceInfo, null);
        // Proves that the stored token came from the service and was not made up by the app.
        assertTrue(service.issuedTokens().contains(issued));
        assertEquals("&tkn=" + issued, Constants.token);

        // a token the service no longer knows is replaced by the app's own key
        prefs.edit().putString(Constants.kKeyDeviceInfo, "stale").commit();
        Constants.token = "&tkn=stale";
        Tram tram = new Tram();
        tram.setVehicleNumber(1103);
        // The first call with the stale token returns null and resets the token to tokenKey; the
        // second call below, made with that key, succeeds.
        assertNull(client.getTramPredictions(tram));
        assertEquals(Constants.tokenKey, prefs.getString(Constants.kKeyDeviceInfo, null));
        assertEquals("&tkn=" + Constants.tokenKey, Constants.token);
        assertEquals(8, client.getTramPredictions(tram).getAlPredictedArrivalTime().size());
    }

    @Test
    public void anErrorEnvelopeAndNoResponseAreReported() {
        // The service answers an unknown stop with an error envelope: the result has no routes,
        // and a toast is posted to the main looper, which must be idled before the toast can be
        // checked.
        ServiceInfo unknown = client.getServiceInfoForStop(stop(9999), false);
        assertTrue(unknown.getRoutes().isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Stop 9999 was not found"));

        // With the servers closed no response comes at all: the call returns null and sets the
        // static errorStatus to 1.
        servers.close();
        assertNull(client.getServiceInfoForStop(stop(1005), false));
        assertEquals(1, PredictedTimeResultSingleton.errorStatus);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(
                "tramTRACKER was unable to retrieve the requested information. Please try again later"));
    }

    private static Stop stop(int trackerId) {
        Stop stop = new Stop();
        stop.setTrackerID(trackerId);
        return stop;
    }
}
