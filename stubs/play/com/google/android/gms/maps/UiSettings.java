// Plain stand-in for the Play services class com.google.android.gms.maps.UiSettings, written from the
// project's callers: the map's on-screen controls.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * Does nothing here, while in Play services it shows or hides the map's my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
