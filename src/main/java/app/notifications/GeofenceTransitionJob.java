/*
 * Runs a geofence transition as a background job. schedule wraps the transition Intent in
 * transient extras and starts the job at once. onRunJob first fills its handler through the SDK
 * component, then rebuilds the GeofencingEvent and passes it to the refresh worker. A missing or
 * erroneous event, or an interruption, fails the job, while a missing handler still counts as
 * success.
 */
package app.notifications;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.android.gms.location.GeofencingEvent;

import app.geofence.GeofenceRefreshWorker;
import logging.Logger2;
import sdk.core.SdkImpl;
import sdk.core.SdkInstance;

public class GeofenceTransitionJob extends Job {
    GeofenceRefreshWorker geofenceHandler;

    @Override
    protected Result onRunJob(Params params) {
        // Must run first, since geofenceHandler is only set by injection.
        inject();
        Bundle transientExtras = params.getTransientExtras();
        GeofencingEvent event = GeofencingEvent.fromIntent((Intent) transientExtras.getParcelable("KEY_GEOFENCE_TRANSITION_INTENT"));
        if (event == null) {
            Logger2.error("Could not get GeofencingEvent from Intent");
            return Result.FAILURE;
        } else if (event.hasError()) {
            Logger2.error("Geofence event error code:" + event.getErrorCode());
            return Result.FAILURE;
        } else {
            GeofenceRefreshWorker geofenceRefreshWorker = this.geofenceHandler;
            // With no injected worker the event goes unchecked, but the job still reports success.
            if (geofenceRefreshWorker != null) {
                try {
                    Logger2.info("Finished checking " + geofenceRefreshWorker.checkGeofences(event) + " geofences for messages.");
                } catch (InterruptedException e) {
                    Logger2.exception("Checking for geofence messages was interrupted", e);
                    return Result.FAILURE;
                }
            }
            return Result.SUCCESS;
        }
    }

    protected void inject() {
        ((SdkImpl) SdkInstance.getInstance()).getComponent().injectGeofenceJob(this);
    }

    public static void schedule(Intent intent, JobRequest.JobScheduledCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_GEOFENCE_TRANSITION_INTENT", intent);
        // The tag must match the one NotificationJobCreator maps to this class, and the extras key
        // must match the one onRunJob reads.
        new JobRequest.Builder("com.pribelix.GEOFENCE_TRANSITION_JOB_TAG").setTransientExtras(bundle).startNow().build().scheduleAsync(callback);
    }
}
