/*
 * Uses the stop marker drawable with the given activity and map; all behaviour comes from
 * NearbyOverlay.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

public class StopMapDialog extends NearbyOverlay {

	public StopMapDialog(Activity activity, GoogleMap googleMap) {
		super(ResourceIds.DrawableIds.stopMarker, activity, googleMap);
	}
	
}
