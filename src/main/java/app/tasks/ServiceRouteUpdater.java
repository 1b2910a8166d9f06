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
 * Fetches service info for one route at a stop, fills in the route details from the local
 * database, then asks the PID activity to refresh.
 */
public class ServiceRouteUpdater extends AsyncTask<Void, Void, Void> {
    
    private PIDActivity activity;
    private WebServiceClient webService;
    private Stop stop;
    private Route route;
    private ServiceInfo serviceInfo;
    private TramTrackerDatabase database;
    private boolean lowFloorOnly;
    
    public ServiceRouteUpdater(PIDActivity pidActivity, Stop s, Route r, boolean lowFloorOnly) {
        activity = pidActivity;
        stop = s;
        route = r;
        this.lowFloorOnly = lowFloorOnly;
    }
        
    /**
     * Loads the service info for the route and fills in any cached details
     */
    protected Void updateRoute(Void... voids) {
        // Get an instance of the web service
        webService = TramTrackerApiProvider.getInstance();
        // The database is fetched once for each task instance.
        if(database == null) {
            database = RouteLookup.getDatabase(activity.getApplicationContext());
        }
        
        ArrayList<Route> routes = new ArrayList<Route>();
        // We need a main route number
        if(route.getMainRouteNo() == null) {
            route.setMainRouteNo(database.getRouteNo(route.getRouteNumber()));
        }
        // Add the single route so we can get its destination
        routes.add(route);
        
        // Get the services destination for the route
        serviceInfo = webService.getServiceInfoForRoutes(stop, routes, lowFloorOnly);
        
        // Details are filled only when service info came back. After a failed call getServiceInfo
        // returns null.
        if(serviceInfo != null) {
            for(Route r : routes) {
                // Fill in the route details
                database.fillRouteDetails(r);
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
     * Called after updateRoute on main thread
     */
    @Override
    protected void onPostExecute(Void v) {
        onRouteUpdated(v);
    }
    
    /**
     * Runs on the main thread. Exceptions from the refresh are printed and dropped.
     */
    protected void onRouteUpdated(Void v) {
        try {
            super.onPostExecute(v);
            activity.refreshServices();
        }
        catch(Exception e) {
            System.out.println("Exception handled");
            e.printStackTrace();
        }
    }
    
    @Override
    protected Void doInBackground(Void... voids) {
        return updateRoute(voids);
    }
}
