/*
 * Fills GeoBroadcastReceiver's package-private worker field, which it can reach only from the same
 * package.
 */
package com.pribelix.android.sdk;

import app.geofence.GeofenceRefreshWorker;

public abstract class GeoBroadcastReceiverInjector {

    public static void injectGeofenceRefreshWorker(GeoBroadcastReceiver receiver, GeofenceRefreshWorker worker) {
        receiver.worker = worker;
    }
}
