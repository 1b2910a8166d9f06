/*
 * Turns a server region response into watched geofences. The regions are stored first, then every
 * stored region is read back, ranked by distance from the given location, and only the nearest
 * ones up to the configured maximum go to the registrar. Because the ranking reads the database
 * rather than the response, a response without regions re-ranks the regions already stored.
 */
package app.geofence;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the regions the server sends and watches the nearest of them.
 */
public class GeofenceProcessor {

    private final GeofenceStore store;
    private final GeofenceDatabase database;
    private final LocationTracker tracker;
    private final GeofenceRegistrar registrar;

    public GeofenceProcessor(GeofenceStore store, GeofenceDatabase database, LocationTracker tracker, GeofenceRegistrar registrar) {
        this.store = store;
        this.database = database;
        this.tracker = tracker;
        this.registrar = registrar;
    }

    public Location currentLocation() {
        return tracker.getLastLocation();
    }

    /**
     * Example: 30 stored regions with a maximum of 20 registers the 20 closest, and 5 regions
     * registers all 5. The list is copied into a new ArrayList so sorting leaves the database's
     * list as it is.
     */
    public void process(JSONObject regionsJson, Location location) throws JSONException {
        store.updateRegions(regionsJson);
        List<GeofenceDatabase.Region> regions = new ArrayList<>(database.getRegions());
        Collections.sort(regions, (a, b) -> Float.compare(distance(location, a), distance(location, b)));
        registrar.register(regions.subList(0, Math.min(regions.size(), store.getMaxRegions())));
    }

    /**
     * Returns the distance in meters, which Location.distanceBetween writes into result[0].
     */
    private static float distance(Location location, GeofenceDatabase.Region region) {
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), region.latitude, region.longitude, result);
        return result[0];
    }
}
