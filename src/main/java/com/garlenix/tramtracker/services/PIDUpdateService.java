/*
 * Polls live service information for one stop every 15 seconds and broadcasts each result. onStart
 * takes the Stop from the start intent and restarts the polling loop on the handler. Each run of
 * updateRunnable calls fetchServiceInfo and then schedules itself again, until onDestroy removes
 * it. fetchServiceInfo creates the web client and the database handle on first use and keeps both
 * for later polls.
 */
package com.garlenix.tramtracker.services;

import app.favourites.TramTrackerDatabase;

import app.favourites.RouteLookup;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.ServiceInfo;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.webserviceinteraction.WebServiceClient;

import java.util.ArrayList;

/**
 * Service that polls service information for one stop and broadcasts it on the
 * "com.garlenix.tramtracker.ui.PIDUpdate" action.
 */
public class PIDUpdateService extends Service
{
	private final Handler handler = new Handler();
	private Intent updateIntent;
	private Stop stop;
	private TramTrackerDatabase dataSource;
	private WebServiceClient webClient;
	private ServiceInfo serviceInfo;
	
    private Runnable updateRunnable = new Runnable()
    {
        @Override
		public void run()
        {        	
        	fetchServiceInfo();
        	// The delay is posted after the fetch returns, so the 15000 ms gap runs from the end
        	// of one fetch to the start of the next.
        	handler.postDelayed(this, 15000);
        }
    };

    private void fetchServiceInfo()
    {
    	if (webClient == null)
    	{
    		webClient = new WebServiceClient();
    	}    	
    	
    	if (dataSource == null)
    	{
    		dataSource = RouteLookup.getDatabase(getApplicationContext());
    	}
    	
    	ArrayList routes = dataSource.getRoutesForStop(stop);
    	// The web call asks by the first route's main route number, filled in as ServiceRouteUpdater does.
    	for (Object route : routes) {
    		((Route) route).setMainRouteNo(dataSource.getRouteNo(((Route) route).getRouteNumber()));
    	}
    	serviceInfo = webClient.getServiceInfoForRoutes(stop, routes, false);
		updateIntent.putExtra("services_update", serviceInfo);
		sendBroadcast(updateIntent);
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

        updateIntent = new Intent("com.garlenix.tramtracker.ui.PIDUpdate");
    }
    
    @Override
    public void onDestroy()
    {
    	handler.removeCallbacks(updateRunnable);
    	super.onDestroy();
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
	    Bundle extras = intent.getExtras();
	    stop = (Stop)extras.get("com.garlenix.tramtracker.services.stopkey");
	
	    // Removing any pending run first means a second start request replaces the loop instead of
	    // adding a second one. post then runs the first fetch for the new stop straight away,
	    // without waiting 15 s.
	    handler.removeCallbacks(updateRunnable);
	    handler.post(updateRunnable);
    }
}
