/*
 * Finds the stops and ticket outlets near the device and broadcasts them along with the device's
 * position. onStart clears the result lists and calls startLocationUpdates, which registers a
 * NearbyLocationListener with the network provider. handleLocation is the entry point for a fix:
 * it hands the fix to publishUpdate, which queries the database and sends the shared update
 * intent. onDestroy unregisters the listener.
 */
package com.garlenix.tramtracker.services;

import app.favourites.TramTrackerDatabase;

import app.location.NearbyLocationListener;

import app.favourites.RouteLookup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Service that broadcasts nearby stops and ticket outlets on the
 * "com.garlenix.tramtracker.ui.NearbyUpdate" action for each location fix.
 */
public class NearbyUpdateService extends Service
{
	private final Handler handler = new Handler();
	private Intent updateIntent;
	private Location lastLocation = null;

	private ArrayList nearbyStops;
	private ArrayList nearbyOutlets;
	
    public LocationManager locationManager;
    private LocationListener locationListener;

    private void publishUpdate(Location location)
    {
    	TramTrackerDatabase tramTrackerDatabase = RouteLookup.getDatabase(getApplicationContext());
    	nearbyStops = tramTrackerDatabase.getNearbyStops(location);
		nearbyOutlets = tramTrackerDatabase.getNearbyTicketOutlets(location);
		
		// Coordinates go out as doubles in millionths of a degree, so a latitude of -37.8136
		// becomes -37813600.0.
		updateIntent.putExtra("latitude", location.getLatitude() * 1E6);
		updateIntent.putExtra("longitude", location.getLongitude() * 1E6);
		updateIntent.putExtra("nearby_stop_update", nearbyStops);
		updateIntent.putExtra("nearby_outlet_update", nearbyOutlets);
		
		sendBroadcast(updateIntent);
    }
    
    public void startLocationUpdates()
    {
    	locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	
    	// Removing the earlier listener first stops repeated onStart calls from leaving several
    	// listeners registered at once.
    	if (locationListener != null)
    		locationManager.removeUpdates(locationListener);
    	locationListener = new NearbyLocationListener(this);
    	// The minTime and minDistance arguments limit updates to at most one every 60000 ms, and
    	// only after a move of at least 50 metres.
    	locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                60000,
                50,
                locationListener);
    }
    
    public void handleLocation(Location location)
    {
    	publishUpdate(location);
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        updateIntent = new Intent("com.garlenix.tramtracker.ui.NearbyUpdate");
    }
    
    @Override
    public void onDestroy()
    {
    	// Both can be null if the service is destroyed before onStart has run.
    	if (locationManager != null && locationListener != null)
    		locationManager.removeUpdates(locationListener);
    	super.onDestroy();
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
    	nearbyStops = new ArrayList<>();
    	nearbyOutlets = new ArrayList<>();
	
    	startLocationUpdates();
    }
}
