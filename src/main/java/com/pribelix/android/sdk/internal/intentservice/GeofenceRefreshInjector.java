package com.pribelix.android.sdk.internal.intentservice;

import app.geofence.GeofenceRefreshWorker;

/**
 * Sets the injected dependency of {@link GeofenceRefreshJobIntentService}.
 */
public abstract class GeofenceRefreshInjector {

    /**
     * A static setter in the same package gives injection access to the package-private field.
     */
    public static void setHandler(GeofenceRefreshJobIntentService service, GeofenceRefreshWorker worker) {
        service.handler = worker;
    }

}
