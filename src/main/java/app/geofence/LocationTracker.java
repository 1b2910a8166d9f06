/*
 * Answers the last known device location or null, never throwing. A missing client, a missing or
 * failed result and any security, execution or interrupt error from the fused location client all
 * become null.
 */
package app.geofence;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;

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
            // Blocking happens only off the main thread, where Tasks.await is allowed; on the main
            // thread an unfinished task simply yields null.
            if (!task.isComplete() && Looper.myLooper() != Looper.getMainLooper()) {
                Tasks.await(task);
            }
            return task.isComplete() && task.isSuccessful() ? task.getResult() : null;
        } catch (SecurityException e) {
            return null;
        } catch (ExecutionException e) {
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so a caller further up still sees the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
