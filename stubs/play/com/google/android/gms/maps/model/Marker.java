// Plain stand-in for the Play services class com.google.android.gms.maps.model.Marker, written from the
// project's callers: a marker that GoogleMap.addMarker placed, carrying the caller's tag.
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * Fixed at creation here, while Play services' Marker can be moved with setPosition.
     */
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
