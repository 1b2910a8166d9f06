package app.tasks;

import android.os.AsyncTask;

import com.garlenix.tramtracker.objects.Route;
import com.garlenix.tramtracker.objects.ServiceInfo;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.PIDActivity;
import com.garlenix.tramtracker.webserviceinteraction.TramTrackerApiProvider;
import com.garlenix.tramtracker.webserviceinteraction.WebServiceClient;

import java.util.ArrayList;

import app.favourites.RouteLookup;
import app.favourites.TramTrackerDatabase;

/**
 * Loads service info for one stop, fills in details for each returned route from the local
 * database, then asks the PID activity to refresh.
 */
public class ServiceInfoLoader extends AsyncTask<Stop, Void, Void> {
    
    private PIDActivity activity;
    private WebServiceClient webService;
    private Stop stop;
    private ServiceInfo serviceInfo;
    private TramTrackerDatabase database;
    private boolean lowFloorOnly;
    
    public ServiceInfoLoader(PIDActivity a, boolean lowFloorOnly) {
        activity = a;
        this.lowFloorOnly = lowFloorOnly;
    }
        
    /**
     * Loads the service info and fills in any cached details
     * @param stops Stop to load services for
     */
    protected Void loadServiceInfo(Stop... stops) {
        // Only the first argument is used. execute must get at least one stop, or this index
        // throws.
        stop = stops[0];
        // Get an instance of the web service
        webService = TramTrackerApiProvider.getInstance();
        if(database == null) {
            database = RouteLookup.getDatabase(activity.getApplicationContext());
        }
        // lowFloorOnly is passed through to the web service. A null result leaves getServiceInfo
        // returning null.
        serviceInfo = webService.getServiceInfoForStop(stop, lowFloorOnly);
        if(serviceInfo != null) {
            ArrayList<Route> routes = serviceInfo.getRoutes();
            // A null route list is skipped and no details are filled.
            if(routes != null) {
                for(Route r : routes) {
                    // Fill in the route details
                    database.fillRouteDetails(r);
                }
            }
        }
        return null;
    }  
    
    /**
     * Returns the loaded service info
     * @return The loaded ServiceInfo
     */
    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
    
    /**
     * Called after loadServiceInfo on main thread
     */
    @Override
    protected void onPostExecute(Void v) {
        onServiceInfoLoaded(v);
    }
    
    /**
     * super.onPostExecute runs before the refresh. Exceptions from the activity are printed and
     * dropped.
     */
    protected void onServiceInfoLoaded(Void v) {
        super.onPostExecute(v);
        try {
            activity.refreshServices();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected Void doInBackground(Stop... stops) {
        return loadServiceInfo(stops);
    }
}
