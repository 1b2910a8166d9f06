/*
 * Draws a list of stops as map markers, each tagged with its Stop and drawn with one marker icon
 * chosen at construction. showStops replaces the kept stop list and dismisses any open popup, but
 * it adds markers without clearing those already on the map.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.Stop;

import java.util.ArrayList;
import java.util.Iterator;

public class StopOverlay {

	public final Activity activity;
	private ArrayList stops;
	private GoogleMap map;
	private StopInfoPopup infoPopup;
	private int markerIcon;
	private int mode;

	public StopOverlay(int resourceMarkerIcon, Activity activity, GoogleMap map) {
		markerIcon = resourceMarkerIcon;
		this.mode = 0;
		this.activity = activity;
		this.map = map;
		this.stops = new ArrayList();
	}

	public StopOverlay(Activity activity, GoogleMap map) {
		markerIcon = resids.DrawableIds.stop_marker_plain;
		this.activity = activity;
		this.map = map;
		this.stops = new ArrayList();
		this.mode = 0;
	}

	public void showStops(ArrayList stopList) {
		stops.clear();
		stops.addAll(stopList);

		if (infoPopup != null) {
			infoPopup.dismiss();
		}

		for (Iterator i = stopList.iterator(); i.hasNext(); ) {
			Stop stop = (Stop) i.next();
			// Coordinates are stored as millionths of a degree; for example, -37813600 becomes
			// -37.8136.
			LatLng stopPoint = new LatLng(stop.getLatitudeE6() / 1e6, stop.getLongitudeE6() / 1e6);

			// With no map, the stop list is still updated but nothing is drawn.
			if (map != null) {
				map.addMarker(new MarkerOptions().position(stopPoint).icon(BitmapDescriptorFactory.fromResource(markerIcon))).setTag(stop);
			}
		}
	}
}
