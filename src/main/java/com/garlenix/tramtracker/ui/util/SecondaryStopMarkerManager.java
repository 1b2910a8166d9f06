/*
 * Passes the secondary stop marker drawable, the activity and the map to the StopOverlay
 * constructor and adds no behaviour of its own.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.garlenix.tramtracker.ui.util.ResourceIds.DrawableIds;

public class SecondaryStopMarkerManager extends StopOverlay
{

    public SecondaryStopMarkerManager(Activity activity, GoogleMap map)
    {
        super(DrawableIds.stop_marker_secondary, activity, map);
    }

}
