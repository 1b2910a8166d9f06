// Plain stand-in for the Play services interface com.google.android.gms.maps.OnMapReadyCallback, written
// from the project's callers: told by MapView.getMapAsync when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
