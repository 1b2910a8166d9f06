// Plain stand-in for the Play services class com.google.android.gms.maps.GoogleMap, written from the
// project's callers. It keeps its markers, camera and listeners and calls them as a map does: a camera
// move ends in one camera-idle call on the main thread, and a tapped marker goes to the marker-click
// listener, after which (unless the listener consumed the tap) the camera centres on the marker.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        /** True when the listener handled the tap; false lets the map centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0d, 0d), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private boolean idlePending;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every marker from the map. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        // No thread check is made here; the real map throws when it is called off the main thread.
        setCamera(update.apply(camera, view.getWidth(), view.getHeight(), density()));
        cameraMoved();
    }

    /** The stand-in does not animate: the camera is at its end at once and then goes idle. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Like the real map, the location layer needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        // Once permission is granted, nothing is drawn; the real map shows the device location and
        // a my-location button when enabled.
        if (enabled) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(
                        "my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * Stand-in only: what a user's tap on the marker does on a real map (MapView calls it for a tap on
     * a drawn marker). Returns false for a marker that is no longer on the map.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) {
            return false;
        }
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // Only the camera moves here, and without animation; on a real map the default also
            // opens the marker's info window.
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return true;
    }

    void setCamera(CameraPosition position) {
        camera = new CameraPosition(position.target, clampZoom(position.zoom));
        view.invalidate();
    }

    private void cameraMoved() {
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(cameraIdle);
        }
    }

    /** Drops pending camera-idle calls when the view is destroyed. */
    void release() {
        mainHandler.removeCallbacks(cameraIdle);
        idlePending = false;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
