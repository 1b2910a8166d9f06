package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.objects.Stop;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A map manager is responsible for managing the state of markers on a displayed Google Map.
 * Triggers dismiss of arrival dialog.
 */
public class ArrivalMapManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {
    // Map object
    private GoogleMap map;
    private final Activity activity;

    private ArrivalActionDialog arrivalDialog;
    private ArrayList arrivalTimes;
    private StopActionDialog.StopDialogListener listener;
    private boolean markerClicked;

    /**
     * Every arrival marker uses this same drawable.
     */
    private int markerIcon = ResourceIds.DrawableIds.arrivalStopMarker;
    public Marker clickedMarker;

    //Constructor
    public ArrivalMapManager(Activity activity, GoogleMap map){
        this.map = map;
        this.activity = activity;
        arrivalTimes = new ArrayList<PredictedArrivalTime>();
    }

    /**
     * Adds markers to the displayed map to display the arrivalTimes for the specified stop and a
     * custom stop icon.
     */
    private void addMarkers(ArrayList arrivalTimes){
        for (Iterator it = arrivalTimes.iterator(); it.hasNext(); ){
            PredictedArrivalTime arrivalTime = (PredictedArrivalTime) it.next();
            Stop stop = arrivalTime.getStop();
            // Coordinates are stored as millionths of a degree, e.g. 144963000 becomes 144.963.
            LatLng pos = new LatLng((double) stop.getLatitudeE6() / 1000000.0, (double) stop.getLongitudeE6() / 1000000.0);
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(pos)
                    .icon(BitmapDescriptorFactory.fromResource(this.markerIcon)));
            // The tag carries the arrival so that onCameraIdle can hand it to the dialog.
            marker.setTag(arrivalTime);

            map.setOnMarkerClickListener(this);
            map.setOnCameraIdleListener(this);
       }
    }

    //Removes all markers(and other objects displayed) from the map
    public void clearMarkers() {
        // Removes every marker and overlay on the map, not just arrivals. Unlike the favourites
        // manager, this does not check map for null.
        map.clear();
    }

    public void setListener(StopActionDialog.StopDialogListener listener){
        this.listener = listener;
    }

    /**
     * The stored arrivals are always replaced. When clearMarkers is false, the new markers are
     * drawn on top of the existing ones. Any open arrival dialog is closed first.
     */
    public void showArrivalTimes(ArrayList arrivalTimes, boolean clearMarkers) {
        this.arrivalTimes.clear();
        this.arrivalTimes.addAll(arrivalTimes);
        if (clearMarkers){
            clearMarkers();
        }
        if (arrivalDialog!=null){
            arrivalDialog.dismiss();
        }
        addMarkers(arrivalTimes);
    }

    @Override
    public void onCameraIdle() {
        // The dialog waits for the camera because onMarkerClick returns false, so the map first
        // moves to the marker.
        if (markerClicked){
            markerClicked = false;
            // Markers not added by addMarkers carry no tag, and so no arrival for the dialog: they
            // open none. The arrivals shown are upcoming, so the dialog gives their time.
            PredictedArrivalTime arrivalTime = (PredictedArrivalTime) clickedMarker.getTag();

            if (arrivalTime!=null) {
                arrivalDialog = new ArrivalActionDialog(activity, arrivalTime, arrivalTimes, 3, false);
                arrivalDialog.setListener(listener);
                arrivalDialog.show();
            }
            // The click is cleared so that later camera moves do not reopen the dialog.
            clickedMarker = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        markerClicked = true;
        clickedMarker = marker;
        // Returning false keeps the map's default centring and info window.
        return false;
    }
}
