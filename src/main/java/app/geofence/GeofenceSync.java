/*
 * Builds the regions URL from the stored app key, device id, location and region limit, then
 * issues a GET. A JSON reply goes to GeofenceProcessor.process with the same location, which is
 * used for ranking. Every path ends in exactly one call on the RefreshCallback: onSuccess only
 * after processing finished, and onError for an encoding failure, a malformed reply or a failed
 * request.
 */
package app.geofence;

import android.location.Location;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.PushRegistrar;
import app.rich.api.JsonResponseCallback;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import logging.Logger2;

/**
 * Fetches the geo regions around a location from the geo config server and hands them to the
 * processor.
 */
public class GeofenceSync {

    private final LocalStorage storage;
    private final RestClient restClient;
    private final GeofenceStore store;
    private final GeofenceProcessor processor;
    private final PushRegistrar pushRegistrar;
    private final UrlBuilder urlBuilder;

    public GeofenceSync(LocalStorage storage, RestClient restClient, GeofenceStore store, GeofenceProcessor processor,
                        PushRegistrar pushRegistrar, UrlBuilder urlBuilder) {
        this.storage = storage;
        this.restClient = restClient;
        this.store = store;
        this.processor = processor;
        this.pushRegistrar = pushRegistrar;
        this.urlBuilder = urlBuilder;
    }

    public void sync(final Location location, final GeofenceRefreshWorker.RefreshCallback callback) {
        String url;
        try {
            url = urlBuilder.getGeoRegionsUrl(storage.getAppKey(), storage.getDeviceId(), location, store.getMaxRegions());
        } catch (UnsupportedEncodingException e) {
            // No request is sent when the URL can't be encoded.
            callback.onError();
            return;
        }
        restClient.get(url, new JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JSONObject response) {
                try {
                    // Stores, ranks and registers in one step. A malformed region entry throws
                    // while parsing, before anything is replaced or registered, so the earlier
                    // regions stay watched.
                    processor.process(response, location);
                    callback.onSuccess();
                } catch (JSONException e) {
                    Logger2.warn("Malformed geo regions: " + e);
                    callback.onError();
                }
            }

            // A body that isn't JSON, a network failure and an unexpected HTTP reply are all
            // reported alike as onError, without detail.
            @Override
            public void onJsonError(JSONException error) {
                callback.onError();
            }

            @Override
            public void onFailure(IOException e) {
                callback.onError();
            }

            @Override
            public void onUnexpectedResponse(String responseString, int responseCode) {
                callback.onError();
            }
        });
    }
}
