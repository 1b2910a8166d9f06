/*
 * Stop marker manager that draws stops with the primary marker drawable, which it passes to
 * StopMarkerManager2 along with the activity and map.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.garlenix.tramtracker.ui.util.ResourceIds.DrawableIds;

public class PrimaryStopMarkerManager extends StopMarkerManager2
{

    public PrimaryStopMarkerManager(Activity activity, GoogleMap map)
    {
        super(DrawableIds.stop_marker_primary, activity, map);
    }

}
