// Plain stand-in for the Play services interface com.google.android.gms.location.LocationListener, written
// from the project's callers: receives the fixes asked for through LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
