package app.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.garlenix.tramtracker.objects.NearbyStopsLimitedByNoOfStopsGivenLocation;
import com.garlenix.tramtracker.ui.NearbyActivity;

import java.util.ArrayList;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;

/**
 * Loads nearby, shelter and easy-access stops plus ticket outlets for a search location measured
 * from a start location, then asks the activity to refresh.
 */
public class NearbyStopsLoader extends AsyncTask<Void, Void, Void> {

    private Location startLocation;
    private Location searchLocation;
    private ArrayList nearbyStops;
    private ArrayList nearbyTicketOutlets;
    private ArrayList shelterStops;
    private ArrayList easyAccessStops;
    NearbyActivity activity;
    
    /**
     * Base constructor
     */
    public NearbyStopsLoader(NearbyActivity a, Location l, Location st) {
        activity = a;
        searchLocation = l;
        startLocation = st;
    }
    
    /**
     * Loads stops on a background thread
     */
    protected Void loadStops(Void... voids) {
        // If startLocation is null nothing is loaded and every getter returns null.
        if(startLocation != null) {
            TramTrackerDatabase d = RouteLookup.getDatabase(activity.getApplicationContext());
            NearbyStopsLimitedByNoOfStopsGivenLocation stops = d.getNearbyStopsLimitedToLocation(searchLocation, startLocation);
            nearbyStops = stops.getNearbyStops();
            shelterStops = stops.getShelterStops();
            easyAccessStops = stops.getEasyAccessStops();
            nearbyTicketOutlets = d.getNearestTicketOutletsToLocation(searchLocation, startLocation);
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
        return loadStops(voids);
    }
    
    /**
     * Called after loadStops on main thread
     */
    @Override
    protected void onPostExecute(Void v) {
        deliverStops(v);
    }
    
    /**
     * Delivers the final result on the main thread
     * @param v Void
     */
    protected void deliverStops(Void v) {
        // Exceptions from the activity are printed and dropped.
        try {
            // Tell the activity that we have loaded stops
            activity.resumeIfVisible();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
