// Plain stand-in for the Play services class com.google.android.gms.location.GeofencingClient, written from
// the SDK's geofence registrar: it keeps the geofences and their PendingIntent as the OS does, and sends a
// transition at a location through that PendingIntent in the extras GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeofencingClient {

    private static final Map<String, Geofence.Circle> geofences = new ConcurrentHashMap<>();
    private static final Map<String, PendingIntent> intents = new ConcurrentHashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /**
     * Checks no location permission, whereas the real addGeofences requires ACCESS_FINE_LOCATION.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.geofences) {
            intents.put(geofence.getRequestId(), pendingIntent);
            geofences.put(geofence.getRequestId(), (Geofence.Circle) geofence);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        geofences.keySet().removeIf(id -> pendingIntent.equals(intents.get(id)));
        intents.values().removeIf(pendingIntent::equals);
        return Tasks.forResult(null);
    }

    /** Sends the transition for each geofence that watches it and holds the location; returns their ids. */
    public List<String> sendTransition(int transition, Location location) throws PendingIntent.CanceledException {
        List<String> sent = new ArrayList<>();
        for (Geofence.Circle geofence : geofences.values()) {
            // Keeps no inside or outside state: each call fires every matching geofence that holds
            // the location, whereas the real service fires when a boundary is crossed.
            if ((geofence.transitionTypes & transition) != 0 && geofence.centre.distanceTo(location) <= geofence.radius) {
                intents.get(geofence.requestId).send(context, 0, new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new String[]{geofence.requestId}));
                sent.add(geofence.requestId);
            }
        }
        return sent;
    }
}
