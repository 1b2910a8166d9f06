/*
 * Keeps an in-memory list of favourites groups and answers each start request with one broadcast
 * of a shared update intent. onCreate builds that intent, and onStart stores the request and runs
 * the update runnable on the calling thread. handleRequest then reads the "action" extra and
 * either attaches the group list or appends a new group before broadcasting.
 */
package com.garlenix.tramtracker.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.garlenix.tramtracker.objects.Favourite;
import com.garlenix.tramtracker.objects.FavouritesGroup;

import java.util.ArrayList;

/**
 * Service that answers favourites requests by broadcasting on the
 * "com.garlenix.tramtracker.ui.FavouritesService" action. It does not support binding.
 */
public class FavouritesService extends Service
{
	private final Handler handler = new Handler();
	private Intent updateIntent;
	private Intent requestIntent;
	/**
	 * A raw list of FavouritesGroup objects that starts empty with each service instance, so
	 * groups added here last only as long as the service does.
	 */
	private ArrayList groups = new ArrayList();
	
    private Runnable updateRunnable = new Runnable()
    {
        @Override
		public void run()
        {        	
        	handleRequest();
        }
    };

    private void handleRequest()
    {
    	// The request must carry extras holding a non-null "action" string, or the calls below
    	// fail.
    	Bundle requestBundle = requestIntent.getExtras();
    	
    	String action = requestBundle.getString("action");
    	
    	if (action.equalsIgnoreCase("action_get_groups"))
    	{
    		updateIntent.putExtra("favourites_service", groups);
    	}
    	else if (action.equalsIgnoreCase("action_save_favourite"))
    	{
    		Favourite newFavourite = (Favourite)requestBundle.getParcelable("new_favourite");
    	}
    	else if (action.equalsIgnoreCase("action_save_group"))
    	{
    		FavouritesGroup newGroup = (FavouritesGroup)requestBundle.getParcelable("new_group");
    		groups.add(newGroup);
    	}
    	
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

        updateIntent = new Intent("com.garlenix.tramtracker.ui.FavouritesService");
    }
    
    @Override
    public void onDestroy()
    {
    	handler.removeCallbacks(updateRunnable);
    	super.onDestroy();
    }
    
    @Override
    public void onStart(Intent requestIntent, int startId)
    {
    	this.requestIntent = requestIntent;
    	updateRunnable.run();
    }
}
