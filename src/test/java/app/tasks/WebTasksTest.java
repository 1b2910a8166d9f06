/*
 * Each test starts StandInServers, calls a task's fetch method directly and checks what the call
 * returned, parsed or stored in preferences.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.ServiceChangeRSSItem;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;
import com.garlenix.tramtracker.ui.util.MultiPagePreferences;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's fetches from the stand-in tram web service: a trip's stops, the service-change feed,
 * the info pages and the features.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTasksTest {
    private StandInServers servers;

    @Before
    public void setUp() {
        servers = StandInServers.start();
    }

    @After
    public void tearDown() {
        // servers stays null when start threw in setUp, and tearDown still runs after that
        // failure.
        if (servers != null) {
            servers.close();
        }
    }

    @Test
    public void aTripListsItsStopsWithTheirTimes() throws Exception {
        TramTrackerMainActivity main = Robolectric.buildActivity(TramTrackerMainActivity.class).setup().get();
        // trip 11003: route 11 eastbound, its fourth trip of the day
        TripScheduleTask task = new TripScheduleTask(main, main, 11003, System.currentTimeMillis());

        // fetchSchedule reports success and leaves the raw reply in responseText, which the next
        // line parses again through the task's own converter.
        assertTrue(task.fetchSchedule());
        ArrayList stops = task.converter.parsePredictions(new JSONObject(task.responseText).getJSONArray("responseObject"));
        assertEquals(8, stops.size());
        PredictedArrivalTime first = (PredictedArrivalTime) stops.get(0);
        assertEquals("Docklands Harbour", first.getStop().getStopName());
        PredictedArrivalTime last = (PredictedArrivalTime) stops.get(7);
        // The last of the 8 stops arrives 14 minutes after the first: 14 × 60000 = 840000 ms.
        assertEquals(14 * 60000L, last.getArrivalTime().getTime() - first.getArrivalTime().getTime());
    }

    @Test
    public void theServiceChangeFeedIsRead() {
        ArrayList items = new ServiceFeedTask(null).fetchServiceChanges();

        assertEquals(2, items.size());
        ServiceChangeRSSItem item = (ServiceChangeRSSItem) items.get(0);
        assertEquals("Route 11 stops moved at Spring St", item.getTitle());
        assertEquals("10 Nov 2025", item.getDate());
        assertTrue(item.getContent().contains("new platform"));
        // Only the end of the link is checked, so the assertion does not depend on the server's
        // address.
        assertTrue(item.getLink().endsWith("/web/servicechanges/route-11-spring-st.html"));
    }

    @Test
    public void infoPagesForThisDeviceAndTheFeaturesAreFetched() {
        TramTrackerMainActivity main = Robolectric.buildActivity(TramTrackerMainActivity.class).setup().get();
        InfoPagesTask pages = new InfoPagesTask(main, main);
        assertTrue(pages.fetchInfoPages());
        // After showPages, MultiPagePreferences must hold the fetched page URLs, two for this
        // device.
        pages.showPages(true);
        assertEquals(2, new MultiPagePreferences(main).getUrls().size());

        // Ads are switched off first, so the assertion below passes only if loadFeatures turns
        // them back on from the fetched features.
        new FeaturePrefs(main).setAdsEnabled(false);
        new FeaturesTask(main) {
        }.loadFeatures();
        assertTrue(FeaturePrefs.isAdsEnabled(main));
    }
}
