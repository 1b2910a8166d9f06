/*
 * Shows one map marker per predicted arrival and opens an ArrivalActionDialog for a tapped marker.
 * showPredictions copies the list, clears the map, dismisses any open dialog, and adds a marker at
 * each stop's location tagged with its prediction. A marker click only records the marker and sets
 * a pending flag. When the camera next becomes idle, the dialog is built from the marker's tag and
 * the selection is cleared.
 */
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

public class StopMarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {
	private GoogleMap map;
	private int markerIcon = ResourceIds.DrawableIds.stopMarker;
	/**
	 * The manager's own list, refilled on each showPredictions call and passed to every dialog it
	 * opens.
	 */
	private ArrayList predictions;
	private ArrivalActionDialog infoDialog;
	public Marker selectedMarker;
	private final Activity activity;
	/**
	 * Set by onMarkerClick and consumed by the next onCameraIdle.
	 */
	private boolean pendingClick;
	private StopActionDialog.StopDialogListener listener;

	public StopMarkerManager(Activity activity, GoogleMap map) {
		this.map = map;
		this.activity = activity;
		this.predictions = new ArrayList();
	}

	public void clearMarkers() {
		map.clear();
	}

	public void setListener(StopActionDialog.StopDialogListener stopDialogListener) {
		this.listener = stopDialogListener;
	}

	public void showPredictions(ArrayList predictions) {
		this.predictions.clear();
		this.predictions.addAll(predictions);

		clearMarkers();

		if (infoDialog != null) {
			infoDialog.dismiss();
		}

		PredictedArrivalTime item;
		Stop stop;
		MarkerOptions mO;
		LatLng point;

		// Iterates the argument, not the field, although both hold the same elements after the
		// copy above.
		for (Object prediction : predictions) {
			item = (PredictedArrivalTime) prediction;
			stop = item.getStop();
			point = new LatLng(stop.getLatitudeE6() / 1E6, stop.getLongitudeE6() / 1E6);

			mO = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(markerIcon));

			map.addMarker(mO).setTag(item);
			// These listeners are registered inside the loop, so a call with no predictions
			// registers none.
			map.setOnMarkerClickListener(this);
			map.setOnCameraIdleListener(this);
		}
	}

	// the dialog for a clicked marker is shown once the camera has finished moving to it
	@Override
	public void onCameraIdle() {
		if (pendingClick) {
			pendingClick = false;

			PredictedArrivalTime item = (PredictedArrivalTime) selectedMarker.getTag();
			infoDialog = new ArrivalActionDialog(activity, item, predictions, 3);
			infoDialog.setListener(listener);
			infoDialog.show();

			selectedMarker = null;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		pendingClick = true;
		selectedMarker = marker;

		// Returning false keeps the map's default marker handling, which moves the camera to the
		// marker and so leads to onCameraIdle.
		return false;
	}
}
