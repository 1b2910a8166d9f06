/*
 * Requests the current push token from Firebase and queues it in LocalStorage as pending when it
 * differs from the stored token. SessionTracker.startSession later hands that pending set to the
 * device registrar.
 */
package app.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import logging.Logger2;

/**
 * Asks Firebase for this device's push token and keeps it in the store as pending, for the
 * device registration to send.
 */
public class PushRegistrar {

    private final Context context;
    private final LocalStorage storage;
    private final RestClient restClient;
    private final UrlBuilder urlBuilder;

    public PushRegistrar(Context context, LocalStorage storage, RestClient restClient, UrlBuilder urlBuilder) {
        this.context = context;
        this.storage = storage;
        this.restClient = restClient;
        this.urlBuilder = urlBuilder;
    }

    public void register() {
        try {
            // getToken is asynchronous and the listener runs only on success, so register()
            // returns before anything is stored, and a failed request stores nothing.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                // Skips a null token and one equal to the stored push token; a new token joins the
                // pending set, where duplicates collapse.
                if (token != null && !token.equals(storage.getPushToken())) {
                    storage.addPendingToken(token);
                }
            });
        } catch (IllegalStateException e) {
            // no Firebase project in this app: tokens arrive only through onNewToken
            Logger2.warn("Firebase is not set up; push token not requested: " + e.getMessage());
        }
    }
}
