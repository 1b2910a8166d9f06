// Plain stand-in for the Play services class com.google.android.gms.location.GeofencingEvent, written from
// the project's callers: a geofence transition read back from the intent that carried it.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    /** The int extra that carries an error code; an intent without it carries no error. */
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.GeofencingEvent.errorCode";

    /** The int extra that carries the transition (Geofence.GEOFENCE_TRANSITION_*). */
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";

    /** The String[] extra that carries the request ids of the triggering geofences. */
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    private static final int NO_ERROR = -1;

    private final int errorCode;
    private int transition = -1;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Null for a null intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        GeofencingEvent event = new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR));
        event.transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            for (final String id : ids) {
                event.triggeringGeofences.add(() -> id);
            }
        }
        return event;
    }

    public boolean hasError() {
        return errorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        // Always a list, empty when the intent carried no ids, whereas the real class returns null
        // for an event with an error.
        return triggeringGeofences;
    }
}
