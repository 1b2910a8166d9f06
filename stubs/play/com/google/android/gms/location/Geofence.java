package com.google.android.gms.location;

/**
 * Stand-in for Play services' Geofence (the real client jar needs the Play services app):
 * a watched region as a geofencing event names it, with the transition codes of the real API.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();
}
