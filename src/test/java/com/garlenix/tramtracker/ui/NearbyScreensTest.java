/*
 * Two Robolectric tests of the Nearby tab, which is tab 0. The first grants both location
 * permissions before startMain. It then gives the shown Nearby screen a GPS fix placed on the
 * first stop of the first route and expects that stop's row to open the PID screen in the same
 * tab. The second grants nothing and answers the permission request the main activity made with
 * two refusals. It then expects the denial text as the latest toast.
 */
package com.garlenix.tramtracker.ui;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.garlenix.tramtracker.objects.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import static com.garlenix.tramtracker.ui.ScreenSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Nearby (tab 0): stops around the device's location; without the location permission the screen says so. */
@RunWith(RobolectricTestRunner.class)
public class NearbyScreensTest {

    @Test
    public void nearbyTabListsTheStopsAroundTheDeviceAndARowOpensThePid() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        startMain();
        NearbyActivity nearby = shown(0, NearbyActivity.class);

        // The fix is built from a real stop so that the first row of the nearby list is this stop.
        // Coordinates are kept in microdegrees, so a latitude of -37819450 becomes -37.81945.
        Stop here = stopsOf(firstRoute()).get(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(here.getLatitudeE6() / 1E6);
        fix.setLongitude(here.getLongitudeE6() / 1E6);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to the screen's own LocationManager after the screen is shown, so the fix
        // reaches whatever that manager is listening for.
        shadowOf(nearby.getSystemService(LocationManager.class)).simulateLocation(fix);

        ListView list = nearby.findViewById(AppResources.ViewIds.s4);
        // The adapter fills only after the location arrives, so the click waits for at least one
        // row. getView with a null convert view builds a fresh row to click.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).performClick();
        idle();

        // The row's click replaces tab 0's screen with the PID screen. The stop travels under
        // "stop_info" and is compared by tracker ID.
        PIDActivity pid = shown(0, PIDActivity.class);
        assertEquals(here.getTrackerID(), ((Stop) pid.getIntent().getParcelableExtra("stop_info")).getTrackerID());
    }

    @Test
    public void withTheLocationPermissionRefusedTheScreenSaysSo() {
        TramTrackerMainActivity main = startMain();
        shown(0, NearbyActivity.class);
        // With no grant, showing Nearby makes the main activity request the permissions. The
        // shadow keeps that last request, so its request code can be sent back.
        ShadowActivity.PermissionsRequest request = ((ShadowActivity) Shadow.extract(main)).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // Both location permissions are answered with PERMISSION_DENIED, which is the path that
        // shows the denial text.
        main.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(main.getString(res.StringIds.permission_location_denied), lastToast());
    }
}
