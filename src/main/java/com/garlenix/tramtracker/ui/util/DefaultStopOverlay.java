/*
 * Stop map overlay that draws every marker with the default stop marker drawable.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

public class DefaultStopOverlay extends StopOverlay {
	public DefaultStopOverlay(Activity context, GoogleMap map) {
		super(resids.DrawableIds.stop_marker_default, context, map);
	}
}
