/*
 * Places one marker per stop on a GoogleMap and opens a TimetableInfoPopup for a tapped stop.
 * onMarkerClick only records the marker and sets a pending flag. The popup appears in onCameraIdle
 * once the camera has settled, using the route last passed to showStops and the Stop kept as the
 * marker's tag.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.Stop;

import java.util.ArrayList;
import java.util.Iterator;

public class StopMarkerController implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

	public Marker clickedMarker;

	private ArrayList stops;
	private Route route;
	private final Activity activity;
	private GoogleMap map;
	private TimetableInfoPopup infoDialog;
	private int markerIconRes;
	private int infoDialogType;
	private boolean pendingClick;

	public StopMarkerController(Activity activity,
								GoogleMap map) {
		this.map = map;
		markerIconRes = R.drawable.O;
		this.activity = activity;
		route = new Route();
		stops = new ArrayList();
		// Passed unchanged to every popup this controller opens.
		infoDialogType = 2;
	}

	public void clearMap() {

		if (map != null)
			map.clear();
	}

	public void showStops(Route route, ArrayList stops) {
		this.stops.clear();
		this.stops.addAll(stops);
		this.route = route;
		// Removes the markers of any earlier call before the new ones are added.
		clearMap();
		if (infoDialog != null) {
			infoDialog.dismiss();
		}

		for (Iterator iterator = stops.iterator(); iterator.hasNext(); ) {
			Stop stop = (Stop) iterator.next();
			// Stop coordinates are stored in microdegrees
			LatLng cor = new LatLng(stop.getLatitudeE6() / 1E6,
					stop.getLongitudeE6() / 1E6);
			// A stored value of 37500000, for example, becomes 37.5 degrees after division by 1E6.
			Marker marker = map.addMarker((new MarkerOptions()).position(cor).icon(
					BitmapDescriptorFactory.fromResource(markerIconRes)));
			// The tag carries the Stop, so onCameraIdle can recover it from the clicked marker.
			marker.setTag(stop);
			// Registered inside the loop, so an empty stop list registers neither listener on this
			// call.
			map
					.setOnMarkerClickListener(this);
			map
					.setOnCameraIdleListener(this);
		}

	}

	// The popup for a clicked marker is shown once the camera has finished moving to it
	@Override
	public void onCameraIdle() {
		if (pendingClick) {
			pendingClick = false;
			Stop stop = (Stop) clickedMarker.getTag();
			infoDialog = new TimetableInfoPopup(activity,
					route,
					stop,
					infoDialogType);
			infoDialog.show();
			clickedMarker = null;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		pendingClick = true;
		clickedMarker = marker;
		// Returning false lets the map's default click handling run, which centres the camera on
		// the marker and so leads to onCameraIdle.
		return false;
	}
}
