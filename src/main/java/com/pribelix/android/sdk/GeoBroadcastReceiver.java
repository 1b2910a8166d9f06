/*
 * For each broadcast, the receiver first gets its worker field filled through the SDK component.
 * It then either refreshes the geofences after boot or passes any other intent to
 * GeofenceTransitionJob, with a callback that only logs a scheduling failure.
 */
package com.pribelix.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.geofence.GeofenceRefreshWorker;
import app.notifications.GeofenceTransitionJob;
import logging.Logger2;
import sdk.core.SdkImpl;
import sdk.core.SdkInstance;

/**
 * Receives geofence transitions, which it hands to GeofenceTransitionJob, and the boot, after
 * which the watched regions are refreshed.
 */
public class GeoBroadcastReceiver extends BroadcastReceiver {

    /**
     * Filled through GeoBroadcastReceiverInjector; if it is still null, boot completes without a
     * refresh.
     */
    GeofenceRefreshWorker worker;

    @Override
    public void onReceive(Context context, Intent intent) {
        ((SdkImpl) SdkInstance.getInstance()).getComponent().injectGeoReceiver(this);
        // Any action other than boot completed is treated as a geofence transition.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (worker != null) {
                worker.refresh();
            }
            return;
        }
        // Scheduling failures are only logged; the transition is not retried here.
        GeofenceTransitionJob.schedule(intent, (jobId, tag, exception) -> {
            if (exception != null) {
                Logger2.error("Could not schedule the geofence transition job", exception);
            }
        });
    }
}
