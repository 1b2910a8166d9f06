// Plain stand-in for the Play services class com.google.android.gms.maps.Projection, written from the
// project's callers: turns the camera and the map view's size into what is on screen, in the Web Mercator
// projection (the world is 256 dp wide at zoom 0 and doubles with each zoom level).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;
    private final float density;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
    }

    /** x of a longitude on the world at zoom 0, from 0 to 1. */
    static double worldX(double longitude) {
        return (longitude + 180d) / 360d;
    }

    /** y of a latitude on the world at zoom 0, from 0 (north) to 1 (south). */
    static double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5d - Math.log(Math.tan(Math.PI / 4d + lat / 2d)) / (2d * Math.PI);
    }

    static double longitudeOf(double worldX) {
        return worldX * 360d - 180d;
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(2d * Math.atan(Math.exp((0.5d - worldY) * 2d * Math.PI)) - Math.PI / 2d);
    }

    /** Pixels that the whole world spans at a zoom. */
    static double worldPixels(float zoom, float density) {
        return 256d * density * Math.pow(2d, zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldPixels(camera.zoom, density);
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5d) {
            dx -= 1d;
        } else if (dx < -0.5d) {
            dx += 1d;
        }
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(widthPx / 2d + dx * world),
                (int) Math.round(heightPx / 2d + dy * world));
    }

    public VisibleRegion getVisibleRegion() {
        double world = worldPixels(camera.zoom, density);
        double halfWidth = widthPx / 2d / world;
        double halfHeight = heightPx / 2d / world;
        double centreX = worldX(camera.target.longitude);
        double centreY = worldY(camera.target.latitude);
        double north = latitudeOf(Math.max(0d, centreY - halfHeight));
        double south = latitudeOf(Math.min(1d, centreY + halfHeight));
        double west;
        double east;
        if (halfWidth >= 0.5d) {
            west = -180d;
            east = 179.999999d;
        } else {
            west = longitudeOf(centreX - halfWidth);
            east = longitudeOf(centreX + halfWidth);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }
}
