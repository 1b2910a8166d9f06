/*
 * Caches one TramTrackerDatabase in static fields, guarded by the class lock in getDatabase. It
 * rebuilds the database when a caller's application context differs from the one it was made with.
 * findPointsOfInterest goes through the same cached instance.
 */
package app.favourites;

import android.content.Context;

import java.util.ArrayList;

/**
 * The one way to the app's shared read-only database of routes, stops, outlets and points of
 * interest.
 */
public class RouteLookup {
    private static Context databaseContext;
    private static TramTrackerDatabase database;

    /**
     * The database shared by the whole app, opened on first use. A new application context (the
     * app started again in the same process) gets its own.
     */
    public static synchronized TramTrackerDatabase getDatabase(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Compared by reference: only the very same application context object reuses the cached
        // database.
        if (database == null || databaseContext != applicationContext) {
            database = new TramTrackerDatabase(applicationContext);
            databaseContext = applicationContext;
        }
        return database;
    }

    /**
     * The points of interest linked to a stop; empty when it has none.
     */
    public static ArrayList findPointsOfInterest(int trackerId, Context context) {
        return getDatabase(context).getPoisForStop(trackerId);
    }
}
