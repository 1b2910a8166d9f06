// Plain stand-in for the Play services class com.google.android.gms.location.GeofencingRequest, written from
// the SDK's geofence registrar: the geofences to add.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

    final List<Geofence> geofences = new ArrayList<>();

    public static final class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        public Builder addGeofences(List<Geofence> geofences) {
            request.geofences.addAll(geofences);
            return this;
        }

        /**
         * Builds even with no geofences, whereas Play services throws.
         */
        public GeofencingRequest build() {
            return request;
        }
    }
}
