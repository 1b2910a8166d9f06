/*
 * Places one map marker per ticket outlet using a fixed pin drawable and tags each marker with its
 * TicketOutlet. The outlet list is replaced on each call, and markers are skipped when there is no
 * map.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.R;
import com.garlenix.tramtracker.objects.TicketOutlet;

import java.util.ArrayList;

public class TicketOutletMarkers
{
	private final Activity activity;
	private int markerIcon;
	private GoogleMap map;
	private ArrayList outlets;
	private TicketOutletDialog dialog;
	
	public TicketOutletMarkers(Activity theActivity, GoogleMap theMap)
	{
		map = theMap;
		markerIcon = R.drawable.map_ticket_vendor_pin;
		activity = theActivity;
		outlets = new ArrayList();
	}
	
	
	public void showOutlets(ArrayList theOutlets)
	{
		outlets.clear();
		outlets.addAll(theOutlets);
		
		if (dialog != null)
			dialog.dismiss();
		
		for (int i=0;i<outlets.size();i++)
		{
			TicketOutlet outlet =(TicketOutlet)outlets.get(i);
			
			// The E6 values are millionths of a degree, so dividing by 1E6 gives degrees. For
			// example, -37813800 becomes -37.8138.
			LatLng markerLocation = new LatLng(outlet.getLatitudeE6() / 1E6, outlet.getLongitudeE6() / 1E6);
			
			if (map != null)
				map.addMarker(new MarkerOptions().position(markerLocation).icon(BitmapDescriptorFactory.fromResource(markerIcon))).setTag(outlet);
		}
	}

}
