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
import com.garlenix.tramtracker.objects.NearbyFavourite;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;

/**
 * Background task that waits for a location fix, looks up nearby favourites for it and gives the
 * PID screen the stop of the first favourite returned.
 */
public class FavouriteStopLocator extends AsyncTask<Void, Void, Void> {

    private Location location = null;
    private LocationManager locationManager;
    private boolean locationFound = false;
    private boolean providersAvailable = true;
    /**
     * Lets the inner listener class write this task's location field.
     */
    private final FavouriteStopLocator self = this;
    private boolean initialised = false;
    private ArrayList nearbyFavourites;
    private PIDActivity act;
    private OneShotLocationListener networkListener;

    public FavouriteStopLocator(PIDActivity a) {
        act = a;
    }

    protected void onPreExecute() {
        super.onPreExecute();        
        // See if we have an internal location manager
        locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being enabled counts as available; requestNetworkUpdates below
        // registers with the network provider when it is enabled, else with GPS.
        if(locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            networkListener = new OneShotLocationListener();
            requestNetworkUpdates(networkListener);
            providersAvailable = true;
        }
        else {
            providersAvailable = false;
            // With providersAvailable false the background step returns at once, nearbyFavourites
            // stays null and deliverStop calls setStop(null).
            showError(act.getString(AppResources.StringIds.location_unavailable));
        }
    }

    /**
     * Posts the text under the "error" key to the main activity's handler;
     * TramTrackerMainActivity.getInstance() must be non-null here.
     */
    public void showError(String error) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        msg.setData(bundle);
        TramTrackerMainActivity.getInstance().messageHandler.sendMessage(msg); 
    }

    /**
     * Requests network location updates for the passed listener
     * @param newListener New location listener
     */
    private void requestNetworkUpdates(OneShotLocationListener newListener) {
        // Minimum time and distance between updates come from Constants; the listener unregisters
        // itself once it stores a fix.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        locationManager.requestLocationUpdates(provider, Constants.kLocationServicesMinUpdateTime, Constants.kLocationServicesMinUpdateDistance, newListener);
    }

    /**
     * Runs on the worker thread. It polls every 250 ms until the listener sets locationFound, and
     * cancelling the task is the only other way out of the loop.
     */
    protected Void loadFavouriteStop(Void... voids) {
        if(providersAvailable) {     
            // Wait for location services
            while(!locationFound) {
                try {
                    Thread.sleep(250);
                    // Checked after every sleep. Exceptions from the sleep are ignored and the
                    // loop keeps going.
                    if(isCancelled()) {
                        return null;
                    }
                }
                catch(Exception e) {
                    
                }
            }
            
            // Get nearby favourites
            TramTrackerDatabase db = RouteLookup.getDatabase(act.getApplicationContext());
            // Reached only after locationFound is set, so location holds the fix stored by the
            // listener.
            nearbyFavourites = db.getNearbyFavourites(location);
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void v) {
        deliverStop(v);
    }
    
    /**
     * Runs on the main thread. A null nearbyFavourites list gives setStop(null), an empty list
     * gives a new blank Stop, and otherwise the stop of the first favourite is used.
     */
    protected void deliverStop(Void v) {
        // Any exception in this block is printed, and then the activity is not given a stop.
        try {
            // Remove the listener
            if(networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
            Stop s = new Stop();
            
            if(nearbyFavourites != null) {
                // Use the stop of the nearest favourite, if there is one
                if(nearbyFavourites.size() > 0) {
                    // Index 0 is used as the nearest favourite, so this depends on
                    // getNearbyFavourites returning entries nearest first.
                    s = ((NearbyFavourite) nearbyFavourites.get(0)).getFavourite().getStop();
                }
                act.setStop(s);
            }
            else {
                act.setStop(null);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return loadFavouriteStop(voids);
    }

    /**
     * Keeps the first fix and unregisters. Fixes that arrive before the removal takes effect are
     * kept only if isBetterLocation accepts them.
     */
    public class OneShotLocationListener implements LocationListener {

        Location lastLocation;
        
        @Override
        public void onLocationChanged(Location location) {
            Log.w("onLocationChanged", "onLocationChanged");
            // First fix: store it, set locationFound to release the worker loop, and stop further
            // updates.
            if(lastLocation == null) {
                lastLocation = location;
                // Store the location
                self.location = location;
                locationFound = true;
                locationManager.removeUpdates(networkListener);
            }
            // Determine whether the new location is more accurate than our previous fix
            else {
                Log.w("onLocationChanged", "else, location object = " + location);
                // If its better we want to use it
                if(isBetterLocation(location)) {
                    lastLocation = location;
                    // Store the location
                    self.location = location;
                    locationFound = true;
                    
                    locationManager.removeUpdates(networkListener);
                }
            }
        }

        // Status changed
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // If this is the network location listener and its status has changed, display a message.
            if(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                // Only status changes from the network provider produce a message; other providers
                // are ignored.
                if(status == LocationProvider.OUT_OF_SERVICE) {
                    showError("tramTracker may be inaccurate because location services are out of service.");
                }
                else if(status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    showError("tramTracker may be inaccurate because location services are temporarily unavailable.");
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
                showError("Please enable location functionality in the device and try again");
            }
        }

        /** Determines whether one Location reading is better than the last Location fix
        * @param location  The new Location that you want to evaluate
        */
        protected boolean isBetterLocation(Location location) {
            if(lastLocation == null) {
                // A new location is always better than no location
                return true;
            }

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - lastLocation.getTime();
            // Two minutes (120000 ms) decides the case outright: a fix more than two minutes newer
            // wins, and one more than two minutes older loses.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0;

            // If it's a significantly newer location, use it
            if(isSignificantlyNewer) {
                return true;
                // If the new location is significantly older, reject it.
            }
            else if(isSignificantlyOlder) {
                return false;
            }

            // Check whether the new location fix is more or less accurate
            int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            // More than 200 m worse counts as significantly less accurate.
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = isSameProvider(location.getProvider(), lastLocation.getProvider());

            // Determine location quality using a combination of timeliness and accuracy
            if(isMoreAccurate) {
                return true;
            }
            else if(isNewer && !isLessAccurate) {
                return true;
            }
            else if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                return true;
            }
            return false;
        }

        /** Checks whether two providers are the same. **/
        private boolean isSameProvider(String provider1, String provider2) {
            // A null provider matches only another null provider.
            if(provider1 == null) {
                return provider2 == null;
            }
            return provider1.equals(provider2);
        }
    }
}
