/*
 * A nearby-stop map overlay whose markers all use the default stop marker drawable rather than the
 * plain one.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

public class DefaultNearbyOverlay extends NearbyOverlay {
	public DefaultNearbyOverlay(Activity context, GoogleMap map) {
		super(defaultIconType(), context, map);
	}

	private static int defaultIconType() {
		return resids.DrawableIds.stop_marker_default;
	}
}
