/*
 * Draws nearby stops on a Google map as markers, each tagged with its NearbyStop, and shows a
 * NearbyInfoPopup for a tapped marker. A marker click only records the marker; the popup opens in
 * onCameraIdle once the map has stopped moving. That idle event is then not reported as a viewport
 * change. Other camera-idle events call onMapViewportChanged when the context is a NearbyActivity.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.NearbyStop;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.NearbyActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class NearbyOverlay implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

	/**
	 * The stops currently drawn: showStops replaces this list and addStops appends to it.
	 */
	private ArrayList stops;
	private Context context;
	private GoogleMap map;
	private NearbyInfoPopup infoPopup;

	/**
	 * Marker drawable used for every stop; the two-argument constructor keeps this plain marker.
	 */
	private int markerIcon = resids.DrawableIds.stop_marker_plain;
	public Marker clickedMarker;
	// Set on marker click; the popup is shown once the camera has settled
	private boolean pendingClick;



	public NearbyOverlay(Activity context, GoogleMap map) {
		this.context = context;
		this.map = map;
		this.stops = new ArrayList();
	}

	public NearbyOverlay(int resourceMarkerIcon, Activity context, GoogleMap map) {

		this.markerIcon = resourceMarkerIcon;
		this.context = context;
		this.map = map;
		this.stops = new ArrayList();
	}


	/**
	 * map.clear removes everything drawn on the map, not just earlier stop markers; any open popup
	 * is closed before the new markers are added.
	 */
	public void showStops(ArrayList nearbyStops) {
		stops.clear();
		stops.addAll(nearbyStops);
		map.clear();
		if (infoPopup != null) {
			infoPopup.dismiss();
		}
		for (Iterator i = nearbyStops.iterator(); i.hasNext(); ) {
			NearbyStop nearbyStop = (NearbyStop) i.next();
			Stop stop = nearbyStop.getStop();
			LatLng stopPoint = new LatLng(stop.getLatitudeE6() / 1e6, stop.getLongitudeE6() / 1e6);
			map.addMarker(new MarkerOptions().position(stopPoint).icon(BitmapDescriptorFactory.fromResource(markerIcon))).setTag(nearbyStop);
			// Setting these listeners replaces any other marker-click or camera-idle listener on
			// the map; an empty list registers none.
			map.setOnMarkerClickListener(this);
			map.setOnCameraIdleListener(this);
		}
	}





	/**
	 * With clear false, the new markers are added beside the existing ones; with clear true, the
	 * map and the list are emptied first.
	 */
	public void addStops(ArrayList nearbyStops, boolean clear) {
		if (clear) {
			stops.clear();
			map.clear();
		}
		stops.addAll(nearbyStops);
		if (infoPopup != null) {
			infoPopup.dismiss();
		}
		for (Iterator i = nearbyStops.iterator(); i.hasNext(); ) {
			NearbyStop nearbyStop = (NearbyStop) i.next();
			Stop stop = nearbyStop.getStop();
			LatLng stopPoint = new LatLng(stop.getLatitudeE6() / 1e6, stop.getLongitudeE6() / 1e6);
			map.addMarker(new MarkerOptions().position(stopPoint).icon(BitmapDescriptorFactory.fromResource(markerIcon))).setTag(nearbyStop);
			map.setOnMarkerClickListener(this);
			map.setOnCameraIdleListener(this);
		}
	}

	@Override
	public void onCameraIdle() {
		if (context instanceof NearbyActivity && !pendingClick) {
			((NearbyActivity) context).onMapViewportChanged();
		}

		if (pendingClick) {
			pendingClick = false;
			final NearbyStop nearbyStop = (NearbyStop) clickedMarker.getTag();
			infoPopup = new NearbyInfoPopup(context, nearbyStop);
			infoPopup.show();
			clickedMarker = null;

		}
	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		pendingClick = true;
		clickedMarker = marker;

		// Returning false keeps the map's default behaviour of moving the camera to the marker and
		// opening its info window; that camera move ends in the idle event that shows the popup.
		return false;
	}
}
