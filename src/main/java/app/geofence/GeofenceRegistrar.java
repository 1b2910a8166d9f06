/*
 * Swaps the watched geofence set. Every call drops the regions registered under the same broadcast
 * intent, then adds one never-expiring circle per given region that reports both entry and exit.
 * The region id becomes the geofence request id, which GeofenceRefreshWorker.checkGeofences reads
 * back to ask for that region's content.
 */
package app.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.GeoBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import app.info.Clock;
import logging.Logger2;

/**
 * Hands the regions to watch to Play services' geofencing in place of the earlier set; their
 * transitions go to GeoBroadcastReceiver.
 */
public class GeofenceRegistrar {

    private final Context context;
    private final Clock clock;

    public GeofenceRegistrar(Context context, Clock clock) {
        this.context = context;
        this.clock = clock;
    }

    public void register(List<GeofenceDatabase.Region> regions) {
        // Request code 0 and the same receiver intent give every call an equal PendingIntent,
        // which is what lets removeGeofences find the earlier set. The intent is mutable so the
        // geofencing service can add the event data to it.
        PendingIntent transitions = clock.createBroadcast(context, 0, new Intent(context, GeoBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        GeofencingClient client = LocationServices.getGeofencingClient(context);
        client.removeGeofences(transitions);
        List<Geofence> geofences = new ArrayList<>();
        for (GeofenceDatabase.Region region : regions) {
            geofences.add(new Geofence.Builder().setRequestId(region.id)
                    .setCircularRegion(region.latitude, region.longitude, region.radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
        // An empty list only clears the earlier set, since a request with no geofences is never
        // sent; the log then reports 0.
        if (!geofences.isEmpty()) {
            client.addGeofences(new GeofencingRequest.Builder().addGeofences(geofences).build(), transitions)
                    .addOnFailureListener(e -> Logger2.error("Could not watch the geo regions", e));
        }
        Logger2.info("Watching " + geofences.size() + " geo regions");
    }
}
