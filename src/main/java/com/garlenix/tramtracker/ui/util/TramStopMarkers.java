/*
 * Configures the StopOverlay base with the tram stop pin drawable for the given activity and map,
 * and inherits everything else from StopOverlay.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.garlenix.tramtracker.R;

public class TramStopMarkers extends StopOverlay{

	public TramStopMarkers(Activity theActivity, GoogleMap theMap) {
		super(R.drawable.map_tram_stop_pin, theActivity, theMap);
	}

}
