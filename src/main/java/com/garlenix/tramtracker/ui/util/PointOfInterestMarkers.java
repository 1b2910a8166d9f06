/*
 * Places one map marker per point of interest using a fixed drawable. Each marker is tagged with
 * its PointOfInterest so it can be mapped back to its data.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.PointOfInterest;

import java.util.ArrayList;

public class PointOfInterestMarkers
{
	private final Activity activity;
	private int markerIcon;
	private GoogleMap map;
	private ArrayList pois;
	private PointOfInterestDialog infoPopup;
	
	public PointOfInterestMarkers(Activity theActivity, GoogleMap theMap)
	{
		map = theMap;
		markerIcon = R.drawable.map_point_of_interest_icon;
		activity = theActivity;
		pois = new ArrayList();
	}
	
	public void showPointsOfInterest(ArrayList thePois)
	{
		// The internal list is replaced, not merged, so it holds only the latest points. A null
		// argument throws from addAll.
		pois.clear();
		pois.addAll(thePois);
		
		if (infoPopup != null)
			infoPopup.dismiss();
		
		for (int i=0;i<pois.size();i++)
		{
			PointOfInterest poi = (PointOfInterest)pois.get(i);
			
			LatLng markerLocation = new LatLng(poi.getLatitude(), poi.getLongitude());
			
			// With no map, the points are still kept but no markers are made. Markers from earlier
			// calls are not removed here.
			if (map != null)
			{
				Marker marker = map.addMarker(new MarkerOptions().position(markerLocation).icon(BitmapDescriptorFactory.fromResource(markerIcon)));
				marker.setTag(poi);
			}
		}
	}

}
