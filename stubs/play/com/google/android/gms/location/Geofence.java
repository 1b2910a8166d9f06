/*
 * build() here checks nothing, where Play services throws when a field is unset, and it returns
 * one shared Circle, so later setter calls change geofences already built.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' Geofence (the real client jar needs the Play services app):
 * a watched region as a geofencing event names it, with the transition codes of the real API,
 * and the Builder of the circular region that GeofencingClient keeps.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    long NEVER_EXPIRE = -1L;

    String getRequestId();

    /** The stand-in keeps a geofence until it is removed, whatever its expiration. */
    final class Builder {
        private final Circle circle = new Circle();

        public Builder setRequestId(String requestId) {
            circle.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            circle.centre.setLatitude(latitude);
            circle.centre.setLongitude(longitude);
            circle.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            circle.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            return circle;
        }
    }

    final class Circle implements Geofence {
        String requestId;
        final Location centre = new Location("geofence");
        float radius;
        int transitionTypes;

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}
