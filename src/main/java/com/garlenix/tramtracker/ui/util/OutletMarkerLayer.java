/*
 * Marker layer that hands the pushpin_access drawable, the activity and the map to
 * StopMarkerManager2.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

public class OutletMarkerLayer extends StopMarkerManager2 {
	
	public OutletMarkerLayer(Activity activity, GoogleMap map) {
		super(R.drawable.pushpin_access, activity, map);
	}
	
}
