/*
 * Takes location fixes for NearbyUpdateService, keeps the first that passes an age-and-accuracy
 * test against lastLocation, hands it to the service and stops listening. Accepting a fix
 * unregisters this listener and clears the service's locationManager.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.garlenix.tramtracker.services.NearbyUpdateService;

public class NearbyLocationListener implements LocationListener {
    Location lastLocation;
    NearbyUpdateService service;

    public NearbyLocationListener(NearbyUpdateService service) {
        this.service = service;
    }

    private boolean equalsNullable(String a, String b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    // Weighs the new fix against the last accepted one by age (two minutes), accuracy and provider.
    protected boolean isBetterLocation(Location location) {
        // The first fix is always accepted.
        if (lastLocation == null) return true;

        long timeDelta = location.getTime() - lastLocation.getTime();
        // Two minutes is 120000 ms: a fix 150000 ms later wins however inaccurate; one 150000 ms
        // earlier loses.
        boolean newer = timeDelta > 1000 * 60 * 2;
        boolean older = timeDelta < -1000 * 60 * 2 ;
        boolean newerOrEqual = timeDelta > 0;

        if (newer) return true;
        if (older) return false;

        // Truncating to int treats sub-metre gaps as equal: 10.0 against 10.7 gives 0.
        int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());

        boolean worseAccuracy = accuracyDelta > 0;
        boolean betterAccuracy = accuracyDelta < 0;
        boolean reallyWorseAccuracy = accuracyDelta  > 200;

        boolean sameProvider = equalsNullable(location.getProvider(), lastLocation.getProvider());

        if (betterAccuracy) return true;
        if (newerOrEqual && !worseAccuracy) return true;
        // A later fix up to 200 m worse still wins from the same provider; a null provider matches
        // only null.
        if (newerOrEqual && !reallyWorseAccuracy && sameProvider) return true;

        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Rejected fixes change nothing and leave the listener registered.
        if (isBetterLocation(location)) {
            lastLocation = location;
            service.handleLocation(location);
            service.locationManager.removeUpdates(this);
            service.locationManager = null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
