/*
 * Implements EventTracker: it builds a JSON event through RequestBodyBuilder and posts it as a
 * form to the register-event URL for the stored app key. Delivery is asynchronous and
 * fire-and-forget, so track() returns before the request completes, and each outcome is only
 * logged.
 */
package app.tags;

import java.io.IOException;

import org.json.JSONObject;

import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.StringResponseCallback;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import logging.Logger2;
import tracking.EventTracker;

/**
 * Sends tracked events (type, label, phash) to the register-event server.
 */
public class TagManager implements EventTracker {

    private final LocalStorage storage;
    private final RestClient restClient;
    private final UrlBuilder urlBuilder;
    private final RequestBodyBuilder bodyBuilder;

    public TagManager(LocalStorage storage, RestClient restClient, UrlBuilder urlBuilder, RequestBodyBuilder bodyBuilder) {
        this.storage = storage;
        this.restClient = restClient;
        this.urlBuilder = urlBuilder;
        this.bodyBuilder = bodyBuilder;
    }

    @Override
    public void track(String name, String value, String metadata) {
        JSONObject event = bodyBuilder.buildEvent(name, value, metadata);
        // A null from the builder is logged, and the event is dropped without any request.
        if (event == null) {
            Logger2.warn("Could not build event " + name);
            return;
        }
        // The app key is read on each call, so a changed key applies from the next event on.
        restClient.postForm(urlBuilder.getRegisterEventUrl(storage.getAppKey()), event, new StringResponseCallback() {
            @Override
            public void onStringSuccess(String response) {
                // event is effectively final, so the callback can log it.
                Logger2.debug("Event sent: " + event);
            }

            @Override
            public void onFailure(IOException e) {
                Logger2.warn("Event could not be sent: " + e);
            }

            @Override
            public void onUnexpectedResponse(String responseString, int responseCode) {
                Logger2.warn("Event answered " + responseCode);
            }
        });
    }
}
