/*
 * Sets a geofence job's package-private handler field from outside the class, so that an injection
 * component can fill it.
 */
package app.notifications;

import app.geofence.GeofenceRefreshWorker;

public abstract class GeofenceJobInjector {
    public static void injectGeofenceHandler(GeofenceTransitionJob geofenceTransitionJob, GeofenceRefreshWorker geofenceRefreshWorker) {
        geofenceTransitionJob.geofenceHandler = geofenceRefreshWorker;
    }
}
