/*
 * Keeps two geo settings in a private preferences file and the region list in GeofenceDatabase.
 * updateConfig writes the settings that isEnabled and getMaxRegions read. updateRegions parses a
 * server response into regions that replace the stored ones as a whole.
 */
package app.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The geo settings from the SDK config ("geo" section) and the regions it names.
 */
public class GeofenceStore {

    /**
     * In the order of the server's "geo_mode" values.
     */
    public enum GeoMode {
        Mode1,
        Mode2
    }

    private final Context context;
    private final GeofenceDatabase database;
    private final SharedPreferences prefs;

    public GeofenceStore(Context context, GeofenceDatabase database) {
        this.context = context;
        this.database = database;
        this.prefs = context.getSharedPreferences("com.pribelix.android.sdk.geo", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * A config without geo_mode turns geo on (Mode2). Never having stored a config leaves geo off,
     * because isEnabled falls back to Mode1. max_regions falls back to 20 either way. apply()
     * updates the in-memory values at once and writes to disk later.
     */
    public void updateConfig(JSONObject config) {
        prefs.edit()
                .putInt("geo_mode", config.optInt("geo_mode", GeoMode.Mode2.ordinal()))
                .putInt("max_regions", config.optInt("max_regions", 20))
                .apply();
    }

    /**
     * Any stored value other than Mode1's ordinal 0 counts as enabled.
     */
    public boolean isEnabled() {
        return prefs.getInt("geo_mode", GeoMode.Mode1.ordinal()) != GeoMode.Mode1.ordinal();
    }

    public int getMaxRegions() {
        return prefs.getInt("max_regions", 20);
    }

    /**
     * Replaces the stored regions with those of json's "regions" array
     * ({"id", "latitude", "longitude", "radius"}); a json without the array keeps them.
     */
    public void updateRegions(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("regions");
        if (array == null) {
            return;
        }
        List<GeofenceDatabase.Region> regions = new ArrayList<>();
        // getJSONObject, getString and getDouble throw on a missing id or coordinate, so one bad
        // entry aborts before replaceRegions and the stored list stays unchanged. An empty array
        // clears the list. A region without a radius gets 100.
        for (int i = 0; i < array.length(); i++) {
            JSONObject region = array.getJSONObject(i);
            regions.add(new GeofenceDatabase.Region(region.getString("id"), region.getDouble("latitude"),
                    region.getDouble("longitude"), (float) region.optDouble("radius", 100)));
        }
        database.replaceRegions(regions);
    }

    public List<GeofenceDatabase.Region> getRegions() {
        return database.getRegions();
    }
}
