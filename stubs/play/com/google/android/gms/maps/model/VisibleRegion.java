// Plain stand-in for the Play services class com.google.android.gms.maps.model.VisibleRegion, written from
// the project's callers: the part of the world that the map shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    /**
     * Holds only the bounds, while Play services' constructor also takes the four corner points.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
