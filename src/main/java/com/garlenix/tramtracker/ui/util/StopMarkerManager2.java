/*
 * Places one marker per stop on a Google map, tagging each marker with its Stop, and opens a
 * StopInfoDialog for a clicked stop. A click only records the marker and a pending flag, and the
 * dialog is built later when the camera goes idle. Showing a new set of stops clears the map and
 * dismisses any open dialog first.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.util.ResourceIds.DrawableIds;

import java.util.ArrayList;

public class StopMarkerManager2 implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener
{

    private final Activity activity;
    private GoogleMap map;

    private int markerIcon;
    private StopActionDialog.StopDialogListener listener;
    private ArrayList stops;

    /**
     * Set by a marker click and cleared once its dialog has opened.
     */
    public Marker selectedMarker;
    private int dialogStyle;
    private StopInfoDialog dialog;
    private boolean pendingClick;

    public StopMarkerManager2(Activity activity, GoogleMap map)
    {
        markerIcon = DrawableIds.stop_marker;
        this.activity = activity;
        this.map = map;

        this.stops = new ArrayList();
        // The other constructor leaves dialogStyle at the int default of 0, so both constructors
        // produce style-0 dialogs.
        this.dialogStyle = 0;
    }

    public StopMarkerManager2(int markerIcon, Activity activity, GoogleMap map)
    {
        this.markerIcon = markerIcon;
        this.activity = activity;
        this.map = map;

        this.stops = new ArrayList();
    }

    public void clearMap()
    {
        if (this.map != null)
        {
            this.map.clear();
        }
    }

    public void setListener(StopActionDialog.StopDialogListener listener)
    {
        this.listener = listener;
    }

    public void showStops(ArrayList stops)
    {
        this.stops.clear();
        this.stops.addAll(stops);

        this.clearMap();

        if (this.dialog != null)
        {
            this.dialog.dismiss();
        }

        for (Object object : stops)
        {
            Stop stop = (Stop) object;
            LatLng latLng = new LatLng(stop.getLatitudeE6() / 1E06,
                    stop.getLongitudeE6() / 1E06);

            Marker marker = this.map.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(this.markerIcon)));
            marker.setTag(stop);

            // Both listeners are registered inside the loop, so an empty stop list registers
            // neither of them on that call.
            this.map.setOnMarkerClickListener(this);
            this.map.setOnCameraIdleListener(this);
        }

    }

    // The stop dialog is shown only once the camera has settled after a marker click
    @Override
    public void onCameraIdle()
    {
        if (this.pendingClick == true)
        {
            this.pendingClick = false;

            // The Stop comes from the tag set in showStops.
            Stop stop = (Stop) this.selectedMarker.getTag();
            this.dialog = new StopInfoDialog(activity, stop, this.dialogStyle);
            this.dialog.setListener(this.listener);
            this.dialog.show();

            this.selectedMarker = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        this.pendingClick = true;
        this.selectedMarker = marker;

        // Returning false keeps the map's default marker behaviour, which moves the camera and so
        // later triggers onCameraIdle.
        return false;
    }

}
