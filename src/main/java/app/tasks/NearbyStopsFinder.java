package app.tasks;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.objects.NearbyStopsLimitedByNoOfStops;
import com.garlenix.tramtracker.ui.NearbyActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;
import java.util.Date;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;

/**
 * Takes a first fix from network or GPS and loads nearby stops for it. If GPS is on, it then
 * starts GpsFallbackTask, which waits for an accurate GPS fix and reloads the stops.
 */
public class NearbyStopsFinder extends AsyncTask<Void, Void, Void> {
        
    private LocationManager locationManager;
    /**
     * Set only when GpsFallbackTask starts, so it stays null until then.
     */
    private GpsFallbackTask.GpsFixListener gpsListener;
    private NetworkLocationListener networkListener;

    private Location location = null;
    private volatile boolean fixReceived = false;
    private boolean providersEnabled = true;
    private ArrayList nearbyStops;
    private ArrayList nearbyTicketOutlets;
    private ArrayList shelterStops;
    private ArrayList easyAccessStops;
    private NearbyActivity activity;
    /**
     * When true, the GPS wait loop ends and progress refreshes are skipped.
     */
    private boolean suppressRefresh = false;
    
    /**
     * Base constructor
     */
    public NearbyStopsFinder(NearbyActivity a) {
        activity = a;
    }
    
    /**
     * Called before loadNearbyStops on main thread
     */
    protected void onPreExecute() {
        super.onPreExecute();
        
        // See if we have an internal location manager
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // One listener is registered with every enabled provider, so the first fix from either
        // provider ends the wait.
        if(locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            networkListener = new NetworkLocationListener();
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                requestProviderUpdates(LocationManager.NETWORK_PROVIDER, networkListener);
            }
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestProviderUpdates(LocationManager.GPS_PROVIDER, networkListener);
            }
            providersEnabled = true;
        }
        else {
            // With providersEnabled false there is no wait, and onStopsLoaded shows the
            // unavailable message with empty lists.
            providersEnabled = false;
        }
    }
    
    /**
     * Requests location updates from the named provider
     * @param providerName Location provider name
     * @param newListener New location listener
     */
    private void requestProviderUpdates(String providerName, LocationListener newListener) {
        locationManager.requestLocationUpdates(providerName, Constants.kLocationServicesMinUpdateTime, Constants.kLocationServicesMinUpdateDistance, newListener);
    }
    
    /**
     * Loads nearby stops on a background thread
     */
    protected Void loadNearbyStops(Void... voids) {
        // The loop below ends only when the listener sets fixReceived or the task is cancelled.
        if(providersEnabled) {            
            // Wait for location services
            while(!fixReceived) {
                try {
                    if(isCancelled()) {
                        return null;
                    }
                }
                catch(Exception e) {
                    
                }
            }
            // Stops load only with a fix. Otherwise the lists stay null and onStopsLoaded puts
            // empty lists in their place.
            if(location != null) {
                // Get nearby stops
                TramTrackerDatabase db = RouteLookup.getDatabase(activity.getApplicationContext());
                NearbyStopsLimitedByNoOfStops stops;
                try {
                    // Calculate distances
                    stops = db.getNearbyStopsLimited(location);
                }
                catch(Exception e) {
                    // A failed lookup returns with every list still null.
                    return null;
                } 
                nearbyStops = stops.getNearbyStops();
                shelterStops = stops.getShelterStops();
                easyAccessStops = stops.getEasyAccessStops();
                nearbyTicketOutlets = db.getNearestTicketOutlets(location);
            }
        }
        return null;
    }
    
    /**
     * Returns the easy access stops loaded
     * @return A list of easy access stops
     */
    public ArrayList getEasyAccessStops() {
        return easyAccessStops;
    }

    /**
     * Returns the nearby ticket outlets loaded
     * @return A list of nearby ticket outlets
     */
    public ArrayList getNearbyTicketOutlets() {
        return nearbyTicketOutlets;
    }
    
    /**
     * Returns a list of nearby stops
     * @return A list of nearby stops
     */
    public ArrayList getNearbyStops() {
        return nearbyStops;
    }
    
    /**
     * Returns the polled location
     * @return Location
     */
    public Location getLocation() {
        return location;
    }
    
    /**
     * Returns a list of shelter stops
     * @return A list of shelter stops
     */
    public ArrayList getShelterStops() {
        return shelterStops;
    }
    
    /**
     * Called on a background thread
     */
    @Override
    protected Void doInBackground(Void... voids) {
        return loadNearbyStops(voids);
    }
    
    @Override
    protected void onProgressUpdate(Void... values) {
        publishStopsProgress(values);
    }
    
    /*
     * Set to true when the current activity is closing, so that no further updates are delivered to it.
     */
    public void setSuppressRefresh(boolean suppressRefresh) {
        this.suppressRefresh = suppressRefresh;
    }
    
    /**
     * Called after loadNearbyStops on main thread
     */
    @Override
    protected void onPostExecute(Void v) {
        onStopsLoaded(v);
    }
    
    public void showMessage(String error) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        msg.setData(bundle);
        TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg); 
    }
    
    /**
     * Delivers the final result on the main thread
     * @param v Void
     */
    protected void onStopsLoaded(Void v) {
        try {
            // Remove the listener and tell the activity that we have loaded stops
            if(locationManager != null && (networkListener != null)) {
                locationManager.removeUpdates(networkListener);
            }

            if(!providersEnabled || location == null) {
                showMessage(TramTrackerMainActivity.getInstance().getResources().getString(AppResources.StringIds.location_unavailable));
                // Empty lists are set so the activity never reads null lists after a failed
                // location.
                nearbyStops = new ArrayList<>();
                shelterStops = new ArrayList<>();
                easyAccessStops = new ArrayList<>();
                nearbyTicketOutlets = new ArrayList<>();
                activity.resumeIfVisible();
            }
            else {
                activity.resumeIfVisible();
            
                // Fire off the GPS finder
                if(locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !suppressRefresh) {
                    GpsFallbackTask gpsFinder = new GpsFallbackTask();
                    gpsFinder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }  
    }
    
    /**
     * Called on main thread when progress is published
     */
    protected void publishStopsProgress(Void... v) {
        super.onProgressUpdate(v);
        
        if(suppressRefresh) {
            return;
        }
        
        // If we have a fix, tell the activity to refresh
        if(location != null) {
            activity.resumeIfVisible();
        }
    }

    // Network Location Listener
    public class NetworkLocationListener implements LocationListener {

        Location lastLocation = null;

        // Fetched new location
        @Override
        public void onLocationChanged(Location location) {
            Log.w("onLocationChanged", "onLocationChanged");
            // No previous location - record the current one
            if(lastLocation == null) {
                lastLocation = location;
                
                // Store the location
                NearbyStopsFinder.this.location = location;
                fixReceived = true;

                // Remove the listener
                if(locationManager != null && (networkListener != null)) {
                    locationManager.removeUpdates(networkListener);
                }
            }
            // A later fix replaces the stored location
            else {
                // Always keep track of the location history
                lastLocation = NearbyStopsFinder.this.location;
                // Store the new location
                NearbyStopsFinder.this.location = location;
                fixReceived = true;

                // Remove the listener
                if(locationManager != null && (networkListener != null)) {
                    locationManager.removeUpdates(networkListener);
                }
            }
        }

        // Status changed
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // If this is the network location listener and its status has changed, display a message.
            if(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                if(status == LocationProvider.OUT_OF_SERVICE) {
                    showMessage(activity.getResources().getString(AppResources.StringIds.location_out_of_service));
                }
                else if(status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    showMessage(activity.getResources().getString(AppResources.StringIds.location_temporarily_unavailable));
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // If this is the network location listener and it has been disabled, display a message.
            if(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                showMessage(activity.getResources().getString(AppResources.StringIds.network_location_disabled));
            }
        }
    }
    
    /**
     * A background task to establish the device's location via the GPS unit
     */
    class GpsFallbackTask extends AsyncTask<Void, Void, Boolean> {
     
        Date startTime;
        Location fix;
        boolean timedOut = false;

        /**
         * Called after loadStopsFromGps on main thread
         */
        @Override
        protected void onPostExecute(Boolean loaded) {
            onGpsResult(loaded);
        }

        /**
         * A false or null result still removes the GPS listener, but the activity is not
         * refreshed.
         */
        protected void onGpsResult(Boolean loaded) {
            try {
                // Tell the activity that we have loaded stops
                if(loaded == true) {
                    activity.resumeIfVisible();
                }
                
                // Remove the listener
                if(locationManager != null) {
                    locationManager.removeUpdates(gpsListener);
                }
                // Cleared after the GPS run, so a later stopLocationUpdates call does nothing.
                locationManager = null;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(loaded);
        }
        
        /**
         * Called on a background thread
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadStopsFromGps(voids);
        }
 
        /**
         * Called before loadStopsFromGps on main thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Remove the default network listener so the GPS can take over
            if(networkListener != null && locationManager != null) {
                locationManager.removeUpdates(networkListener);
            }
            // The GPS listener
            gpsListener = new GpsFixListener();
            requestProviderUpdates(LocationManager.GPS_PROVIDER, gpsListener);
            startTime = new Date();
        }
     
        protected Boolean loadStopsFromGps(Void... voids) {
            // Check if the GPS unit is available
            if(locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Wait for a fix (with a 5 minute maximum timeout for poor signals)
                while(fix == null && !timedOut && !suppressRefresh) {
                    // Set timeout if GPS does not fix position within 5 minutes
                    if((new Date().getTime() - startTime.getTime()) > 300000) {
                        timedOut = true;
                    }
                    try {
                        Thread.sleep(200);
                        if(isCancelled()) {
                            return null;
                        }
                    }
                    catch(Exception e) {
                        
                    }
                }
                // If we received a fix, try and find stops
                if(!timedOut && !suppressRefresh) {
                    // Re-calculate distances
                    TramTrackerDatabase db = RouteLookup.getDatabase(activity.getApplicationContext());
                    NearbyStopsLimitedByNoOfStops stops;
                    try {
                        stops = db.getNearbyStopsLimited(fix);
                    }
                    catch(Exception e) {
                        return false;
                    }
                    nearbyStops = stops.getNearbyStops();
                    shelterStops = stops.getShelterStops();
                    easyAccessStops = stops.getEasyAccessStops();
                    nearbyTicketOutlets = db.getNearestTicketOutlets(fix);
                    return true;
                }
            }
            
            return false;
        }
     
        /**
         * GPS Fix Listener
         **/
        public class GpsFixListener implements LocationListener {
     
            // Position changed!
            @Override
            public void onLocationChanged(Location location) {  
                // Only interested in better fixed location accuracy
                if((fix == null) && location.hasAccuracy() && (location.getAccuracy() < 50)) {
                    fix = location;
                    
                    // Remove the listener
                    if(gpsListener != null && locationManager != null) {
                        locationManager.removeUpdates(gpsListener);
                    }
                }
            }
     
            @Override
            public void onProviderDisabled(String provider) {
                if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                    showMessage(activity.getResources().getString(AppResources.StringIds.gps_disabled));
                }
            }
     
            @Override
            public void onProviderEnabled(String provider) {
            }
     
            // Status changed
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // If this is the GPS location listener and its status has changed, display a message.
                if(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                    if(status == LocationProvider.OUT_OF_SERVICE) {
                        showMessage(activity.getResources().getString(AppResources.StringIds.location_out_of_service));
                    }
                    else if(status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                        showMessage(activity.getResources().getString(AppResources.StringIds.location_temporarily_unavailable));
                    }
                }
            }
        }
    }
    
    /**
     * Removes both listeners and clears locationManager, so later removal attempts in the
     * callbacks and onStopsLoaded are skipped by their null checks.
     */
    public void stopLocationUpdates() {
        if(locationManager != null) {
            if(networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
            
            // Remove the GPS listener
            if(gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            locationManager = null;
        }
    }
}
