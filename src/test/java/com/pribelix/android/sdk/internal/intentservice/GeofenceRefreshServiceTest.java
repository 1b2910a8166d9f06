package com.pribelix.android.sdk.internal.intentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.geofence.GeofenceRefreshWorker;
import sdk.core.SdkTestSupport;
import sdkserver.SdkBackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeofenceRefreshServiceTest {

    private SdkBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.server();
        server.putRegion("flinders-st", -37.8183, 144.9671, 150);
        server.putRegion("southern-cross", -37.8184, 144.9525, 150);
        server.putRegion("box-hill", -37.8190, 145.1218, 150);
    }

    @After
    public void tearDown() {
        SdkTestSupport.release();
    }

    @Test
    public void refreshServiceRunsTheWorker() {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-37.8180);
        here.setLongitude(144.9660);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        SdkTestSupport.sdk();
        GeofenceRefreshJobIntentService service = Robolectric.buildService(GeofenceRefreshJobIntentService.class).create().get();

        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            service.onHandleWork(new Intent(GeofenceRefreshWorker.ACTION_REFRESH));
            done.set(true);
        }).start();
        SdkTestSupport.waitFor(done::get);

        assertTrue(server.received("/geoconfig/YOUR_APP_KEY/").get(0).query.contains("latitude=-37.818"));
        Set<String> watched = app.getSharedPreferences("com.pribelix.android.sdk.geo", 0)
                .getStringSet("watched_regions", new HashSet<>());
        assertEquals(3, watched.size());
    }
}
