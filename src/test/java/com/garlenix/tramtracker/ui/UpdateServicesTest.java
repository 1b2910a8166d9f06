/*
 * Starts each update service through Robolectric's ServiceController with the intent Android would
 * deliver. The service's broadcast is captured by a receiver registered on the app, and its
 * payload is checked. listen returns a live list that fills as broadcasts arrive, so a test reads
 * it after idling. The PID test uses looper time to step through polls. The nearby test feeds a
 * location fix, and the favourites test sends a save and then a get to one service instance.
 */
package com.garlenix.tramtracker.ui;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.objects.FavouritesGroup;
import com.garlenix.tramtracker.objects.NearbyStop;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.ServiceInfo;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.services.FavouritesService;
import com.garlenix.tramtracker.services.NearbyUpdateService;
import com.garlenix.tramtracker.services.PIDUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the update services, each started by its intent as Android starts a service, do their work
 * and answer with their broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The broadcasts of one action that reach the app. */
    private List<Intent> listen(String action) {
        // The caller keeps this reference; the receiver appends to it on each matching broadcast.
        List<Intent> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A copy is stored so the kept extras stay as they were when received.
                heard.add(new Intent(intent));
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return heard;
    }

    @Test
    public void pidUpdatesPollTheStopsTramsEvery15Seconds() {
        try (StandInServers servers = StandInServers.start()) {
            // The web client checks the network through the app's main screen, which is open.
            ScreenSteps.startMain();
            List<Intent> updates = listen("com.garlenix.tramtracker.ui.PIDUpdate");
            // Stop 1001 comes from the app database and is passed as the service's stop extra.
            Stop stop = ScreenSteps.database().getStop(1001);
            ServiceController<PIDUpdateService> service = Robolectric.buildService(PIDUpdateService.class,
                    new Intent(app, PIDUpdateService.class).putExtra("com.garlenix.tramtracker.services.stopkey", stop))
                    .create().startCommand(0, 1);
            // Idling lets the first poll answer, so exactly one broadcast has arrived.
            ScreenSteps.idle();
            assertEquals(1, updates.size());
            ServiceInfo info = updates.get(0).getParcelableExtra("services_update");
            assertFalse(info.getRoutes().isEmpty());
            assertTrue(((Route) info.getRoutes().get(0)).getNextServices().size() > 0);

            // Advancing 15 seconds of looper time runs exactly one more poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals(2, updates.size());
            service.destroy();
            // After destroy, another 15 seconds brings no broadcast, so polling stops with the
            // service.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals(2, updates.size());
        }
    }

    @Test
    public void nearbyUpdateSendsTheStopsAroundTheFirstFix() {
        // Both location permissions are granted before the service starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Intent> updates = listen("com.garlenix.tramtracker.ui.NearbyUpdate");
        // The fix is placed at the first route's first stop, so that stop must come first in the
        // answer.
        Stop here = ScreenSteps.stopsOf(ScreenSteps.firstRoute()).get(0);
        // Started twice before the first fix, as Android may: the fix is still handled once.
        Robolectric.buildService(NearbyUpdateService.class, new Intent(app, NearbyUpdateService.class))
                .create().startCommand(0, 1).startCommand(0, 2);

        // Two start commands, with start IDs 1 and 2, arrived above before this fix; the single
        // broadcast checked below shows it is handled once.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // E6 values are micro-degrees: -37821500 / 1E6 gives -37.8215 degrees.
        fix.setLatitude(here.getLatitudeE6() / 1E6);
        fix.setLongitude(here.getLongitudeE6() / 1E6);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ScreenSteps.idle();

        assertEquals(1, updates.size());
        ArrayList<?> stops = (ArrayList<?>) updates.get(0).getSerializableExtra("nearby_stop_update");
        assertEquals(here.getTrackerID(), ((NearbyStop) stops.get(0)).getStop().getTrackerID());
        // The broadcast latitude is compared with getLatitudeE6 within a delta of 1, so it is sent
        // in E6 units, not degrees.
        assertEquals(here.getLatitudeE6(), updates.get(0).getDoubleExtra("latitude", 0), 1);
    }

    @Test
    public void favouritesServiceKeepsASavedGroupAndAnswersWithTheGroups() {
        List<Intent> answers = listen("com.garlenix.tramtracker.ui.FavouritesService");
        // One created service receives both commands; withIntent changes the intent for each
        // startCommand, so the save is handled before the get.
        ServiceController<FavouritesService> service = Robolectric.buildService(FavouritesService.class).create();
        FavouritesGroup group = new FavouritesGroup();
        group.setName("Work");
        service.withIntent(new Intent(app, FavouritesService.class).putExtra("action", "action_save_group")
                .putExtra("new_group", group)).startCommand(0, 1);
        service.withIntent(new Intent(app, FavouritesService.class).putExtra("action", "action_get_groups"))
                .startCommand(0, 2);
        ScreenSteps.idle();

        // Each command answers; the second answer lists only the group just saved, since the test
        // starts with none.
        assertEquals(2, answers.size());
        ArrayList<?> groups = (ArrayList<?>) answers.get(1).getSerializableExtra("favourites_service");
        assertEquals(1, groups.size());
        assertEquals("Work", ((FavouritesGroup) groups.get(0)).getName());
    }
}
