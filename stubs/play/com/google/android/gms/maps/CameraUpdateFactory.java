// Plain stand-in for the Play services class com.google.android.gms.maps.CameraUpdateFactory, written from
// the project's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        // Built from the target and the current zoom only; Play services changes just the target
        // and keeps the rest of the camera, such as bearing and tilt.
        return new CameraUpdate((current, w, h, density) -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        // Likewise built from the target and zoom only, where Play services keeps bearing and
        // tilt.
        return new CameraUpdate((current, w, h, density) -> new CameraPosition(latLng, GoogleMap.clampZoom(zoom)));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in width x height pixels less
     * the padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) {
                east += 1d;
            }
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double spanX = east - west;
            double spanY = south - north;
            double fitX = Math.max(1, width - 2 * padding) / (256d * density);
            double fitY = Math.max(1, height - 2 * padding) / (256d * density);
            double zoom = GoogleMap.MAX_ZOOM;
            if (spanX > 0d) {
                zoom = Math.min(zoom, log2(fitX / spanX));
            }
            if (spanY > 0d) {
                zoom = Math.min(zoom, log2(fitY / spanY));
            }
            LatLng centre = new LatLng(Projection.latitudeOf((north + south) / 2d),
                    Projection.longitudeOf((west + east) / 2d));
            return new CameraPosition(centre, GoogleMap.clampZoom((float) zoom));
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }
}
