/*
 * Runs geofence refresh requests off the main thread. Work enqueued through enqueueWork reaches
 * onHandleWork, which passes the intent to a GeofenceRefreshWorker injected in onCreate and then
 * blocks until that worker reports success or error. Blocking keeps the job alive while the worker
 * finishes asynchronously.
 */
package com.pribelix.android.sdk.internal.intentservice;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.geofence.GeofenceRefreshWorker;
import logging.Logger2;

import sdk.core.SdkImpl;
import sdk.core.SdkInstance;

/**
 * Geofence refresh work run as a {@link JobIntentService}.
 */
public class GeofenceRefreshJobIntentService extends JobIntentService {

    GeofenceRefreshWorker handler;

    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this class must use the same job id, so this fixed value is kept in
        // one place.
        JobIntentService.enqueueWork(context, GeofenceRefreshJobIntentService.class, 31337, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            Logger2.warn("GeofenceRefreshJobIntentService", "Intent action was null - no work to do.");
            return;
        }
        // Without an injected worker, the intent is dropped with no log.
        if (handler != null) {
            final CountDownLatch latch = new CountDownLatch(1);
            handler.refresh(intent, new GeofenceRefreshWorker.RefreshCallback() {
                @Override
                public void onError() {
                    Logger2.error("GeofenceRefreshJobIntentService", "Error encountered during job.");
                    latch.countDown();
                }
                @Override
                public void onSuccess() {
                    Logger2.info("GeofenceRefreshJobIntentService", "Job completed successfully.");
                    latch.countDown();
                }
            });
            try {
                // Waits at most 60 seconds; if neither callback fires by then, the method returns
                // and the job ends while the refresh may still be running.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger2.exception("Geo fence refresh was interrupted", e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((SdkImpl)SdkInstance.getInstance()).getComponent().injectGeofenceService(this);
    }
}
