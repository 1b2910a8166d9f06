/*
 * Two flows meet here. A region refresh is queued as an intent to the refresh job service; when
 * that work runs, a known location is needed before GeofenceSync fetches and registers the nearby
 * regions, and the outcome reaches the caller only through RefreshCallback. A geofence transition
 * event becomes one POST per triggering region. A JSON reply carrying push text is shown as a
 * local notification, while the calling thread waits on a latch for all replies.
 */
package app.geofence;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.json.JSONException;
import org.json.JSONObject;

import app.notify.LocalNotifier;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.StringResponseCallback;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import logging.Logger2;

/**
 * Keeps the watched geo regions up to date (through GeofenceRefreshJobIntentService) and, when
 * the device enters or leaves one, fetches the region's content and shows it as a notification.
 */
public class GeofenceRefreshWorker {

    /**
     * Action of the intent that refresh() hands to the job service.
     */
    public static final String ACTION_REFRESH = "com.pribelix.android.sdk.GEOFENCE_REFRESH";

    /**
     * Reports the end of one refresh: onError when no location, URL or valid response was
     * available, and onSuccess once the regions were processed.
     */
    public interface RefreshCallback {
        void onError();

        void onSuccess();
    }

    private final GeofenceStore store;
    private final LocalStorage storage;
    private final RestClient restClient;
    private final GeofenceProcessor processor;
    private final GeofenceSync sync;
    /**
     * Kept as a provider so the notifier is only obtained when a region's reply actually has push
     * text.
     */
    private final Provider localNotifierProvider;
    private final UrlBuilder urlBuilder;
    private final RequestBodyBuilder bodyBuilder;

    public GeofenceRefreshWorker(GeofenceStore store, LocalStorage storage, RestClient restClient, GeofenceProcessor processor,
                                 GeofenceSync sync, Provider localNotifierProvider, UrlBuilder urlBuilder, RequestBodyBuilder bodyBuilder) {
        this.store = store;
        this.storage = storage;
        this.restClient = restClient;
        this.processor = processor;
        this.sync = sync;
        this.localNotifierProvider = localNotifierProvider;
        this.urlBuilder = urlBuilder;
        this.bodyBuilder = bodyBuilder;
    }

    /**
     * Hands the refresh to the refresh service, which calls back refresh(Intent, RefreshCallback).
     */
    public void refresh() {
        GeofenceRefreshJobIntentService.enqueueWork(store.getContext(), new Intent(ACTION_REFRESH));
    }

    public void refresh(Intent intent, RefreshCallback callback) {
        Location location = processor.currentLocation();
        // Without a location the regions can't be ranked by distance, so the refresh ends with
        // onError and no request is sent.
        if (location == null) {
            Logger2.warn("No location known; geo regions not refreshed.");
            callback.onError();
            return;
        }
        sync.sync(location, callback);
    }

    /**
     * Shows the content of each region the event names; returns how many regions were checked.
     */
    public int checkGeofences(GeofencingEvent event) throws InterruptedException {
        List<Geofence> geofences = event.getTriggeringGeofences();
        // The server gets 1 for an entry and 0 for any other transition, such as an exit.
        final int state = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? 1 : 0;
        // One count per region. Every path below counts down exactly once: a success, a failure,
        // an unexpected reply or a request that could not be built. The wait therefore ends as
        // soon as all regions are answered.
        final CountDownLatch latch = new CountDownLatch(geofences.size());
        // Answers may arrive on threads other than the waiting one, so the count is atomic and is
        // read only after the wait.
        final AtomicInteger checked = new AtomicInteger();
        for (Geofence geofence : geofences) {
            final String regionId = geofence.getRequestId();
            try {
                JSONObject body = bodyBuilder.buildGeoRegion(regionId, state);
                restClient.postJson(urlBuilder.getGeoUrl(storage.getAppKey(), storage.getDeviceId()), body, new StringResponseCallback() {
                    @Override
                    public void onStringSuccess(String response) {
                        try {
                            JSONObject message = new JSONObject(response);
                            if (message.optString("pushtext").length() > 0) {
                                ((LocalNotifier) localNotifierProvider.get()).showGeoNotification(message);
                            }
                            // Counts any reply that parsed as JSON, with or without a
                            // notification. Example: with three regions where one request fails,
                            // one reply has push text and one has none, the method returns 2 and
                            // shows one notification.
                            checked.incrementAndGet();
                        } catch (JSONException e) {
                            Logger2.warn("Malformed geo content for region " + regionId + ": " + e);
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(IOException e) {
                        latch.countDown();
                    }

                    @Override
                    public void onUnexpectedResponse(String responseString, int responseCode) {
                        latch.countDown();
                    }
                });
            } catch (JSONException | UnsupportedEncodingException e) {
                Logger2.warn("Could not ask for geo content of region " + regionId + ": " + e);
                latch.countDown();
            }
        }
        // Blocks the caller for at most 30 seconds; after a timeout, the number of replies parsed
        // so far is returned. An event with no regions starts the latch at zero and returns 0 at
        // once.
        latch.await(30, TimeUnit.SECONDS);
        return checked.get();
    }
}
