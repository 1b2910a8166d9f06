package app.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.info.Clock;
import logging.Logger2;

/**
 * Keeps the set of regions being watched and when it was last set.
 */
public class GeofenceRegistrar {

    private final SharedPreferences prefs;
    private final Clock clock;

    public GeofenceRegistrar(Context context, Clock clock) {
        this.prefs = context.getSharedPreferences("com.pribelix.android.sdk.geo", Context.MODE_PRIVATE);
        this.clock = clock;
    }

    public void register(List<GeofenceDatabase.Region> regions) {
        Set<String> ids = new HashSet<>();
        for (GeofenceDatabase.Region region : regions) {
            ids.add(region.id);
        }
        prefs.edit().putStringSet("watched_regions", ids).putLong("watched_at", clock.now()).apply();
        Logger2.info("Watching " + ids.size() + " geo regions");
    }

    public Set<String> getRegistered() {
        return new HashSet<>(prefs.getStringSet("watched_regions", new HashSet<String>()));
    }
}
