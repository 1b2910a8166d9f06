/*
 * Places one map marker per ticket outlet and opens an OutletInfoDialog for a tapped marker.
 * showOutlets flattens the per-suburb outlet lists, closes any open dialog and adds markers that
 * carry their outlet as a tag. It also registers this object as the map's marker-click and
 * camera-idle listener. A tap only records the marker and sets dialogPending. The dialog is built
 * on the next camera-idle callback, so the two callbacks must arrive in that order.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.TicketOutlet;
import com.garlenix.tramtracker.objects.TicketOutletBySuburb;

import java.util.ArrayList;
import java.util.Iterator;

public class OutletMarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

	private GoogleMap map;
	public Marker clickedMarker;
	private int markerIcon;
	private final Activity activity;
	private OutletInfoDialog dialog;
	private boolean dialogPending;
	private ArrayList outlets;
	
	public OutletMarkerManager(Activity activity, GoogleMap map){
		this.map = map;
		this.markerIcon = R.drawable.pushpin;
		this.activity = activity;
		outlets = new ArrayList();
	}

	public void showOutlets(ArrayList suburbs) {
		outlets.clear();
		for (Iterator iterator = suburbs.iterator(); iterator.hasNext();) {
			TicketOutletBySuburb ticketOutletBySuburb = (TicketOutletBySuburb) iterator.next();
			outlets.addAll(ticketOutletBySuburb.getTicketOutlets());	
		}
		if (dialog != null) dialog.dismiss();
		for (Iterator iterator = outlets.iterator(); iterator.hasNext();) {
			TicketOutlet outlet = (TicketOutlet) iterator.next();
			LatLng latLng = new LatLng((outlet.getLatitudeE6() / 1E6), (outlet.getLongitudeE6() / 1E6));
			Marker marker = map.addMarker(new MarkerOptions()
		    	.position(latLng)
		    	.icon(BitmapDescriptorFactory.fromResource(markerIcon)));
			marker.setTag(outlet);

			// Registration sits inside the loop, so an empty outlet list registers nothing here;
			// each further pass just sets the same listener again.
			this.map.setOnMarkerClickListener(this);
			this.map.setOnCameraIdleListener(this);
		}
	}
	
	@Override
	public void onCameraIdle() {
		if (dialogPending){
			dialogPending = false;
			TicketOutlet outlet = (TicketOutlet) clickedMarker.getTag();
			dialog = new OutletInfoDialog(activity, outlet);
			dialog.show();
			clickedMarker = null;
		} 
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default tap handling, which moves the camera to the
		// marker, so the dialog appears once that movement stops.
		dialogPending = true;
		clickedMarker = marker;
		return false;
	}

}
