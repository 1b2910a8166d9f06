/*
 * Shows ticket outlets as map markers and turns a marker tap into an outlet popup. setOutlets or
 * addOutlets fill the outlet list, and refreshMarkers places one marker per outlet, tagged with
 * that outlet, then registers this object for marker clicks and camera idle. A marker click only
 * records the marker. The popup opens in onCameraIdle once the camera stops, and that idle event
 * does not report a viewport change to NearbyActivity.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garlenix.tramtracker.objects.NearbyTicketOutlet;
import com.garlenix.tramtracker.ui.NearbyActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class NearbyMapController implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

	private boolean pendingMarkerClick;
	public Marker selectedMarker;
	
	private TicketOutletPopup popup;
	
	private final Activity activity;
	private ArrayList outlets;
	private GoogleMap map;
	
	public NearbyMapController(Activity act, GoogleMap theMap) {
		this.activity = act;
		this.map = theMap;
		
		outlets = new ArrayList();
	}
	
	private void refreshMarkers() {
		if (popup != null) {
			popup.dismiss();
		}
		
		Iterator itt = outlets.iterator();
		
		while (itt.hasNext()) {
			NearbyTicketOutlet o = (NearbyTicketOutlet) itt.next();
			// Coordinates are stored as integer microdegrees, so -37813600 becomes -37.8136.
			LatLng ll = new LatLng((double) o.getTicketOutlet().getLatitudeE6() / 1000000d, (double) o.getTicketOutlet().getLongitudeE6() / 1000000d);
			Marker m = map.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(ResourceIds.DrawableIds.outletMarker)));
			m.setTag(o);
		}
		
		// Listeners are only set here, so markers must be refreshed at least once before taps or
		// camera idles reach this controller.
		map.setOnMarkerClickListener(this);
		map.setOnCameraIdleListener(this);
	}
	
	public void clearMarkers() {
		map.clear();
	}
	
	public void setOutlets(ArrayList newOutlets) {
		outlets.clear();
		outlets.addAll(newOutlets);
		clearMarkers();
		refreshMarkers();
	}
	
	public void addOutlets(ArrayList newOutlets, boolean clear) {
		if (clear) {
			clearMarkers();
			outlets.clear();
		}
		
		outlets.addAll(newOutlets);
		refreshMarkers();
	}
	
	@Override
	public void onCameraIdle() {
		if (activity instanceof NearbyActivity && !pendingMarkerClick) {
			((NearbyActivity)activity).onMapViewportChanged();
		}
		
		if (pendingMarkerClick) {
			pendingMarkerClick = false;
			NearbyTicketOutlet o = (NearbyTicketOutlet) selectedMarker.getTag();
			popup = new TicketOutletPopup(activity, o);
			popup.show();
			selectedMarker = null;
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		pendingMarkerClick = true;
		selectedMarker = marker;
		// Returning false lets the map run its default tap handling, which moves the camera to the
		// marker; the popup waits for the idle that follows.
		return false;
	}
}
