package app.geofence;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;

import app.info.Clock;

/**
 * The device's last known location, through the fused location client (null while location is
 * off for the SDK).
 */
public class LocationTracker {

    private final Context context;
    private final GeofenceStore store;
    private final Clock clock;
    private final FusedLocationProviderClient client;

    public LocationTracker(Context context, GeofenceStore store, Clock clock, FusedLocationProviderClient client) {
        this.context = context;
        this.store = store;
        this.clock = clock;
        this.client = client;
    }

    public Location getLastLocation() {
        if (client == null) {
            return null;
        }
        try {
            Task<Location> task = client.getLastLocation();
            return task.isComplete() && task.isSuccessful() ? task.getResult() : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
