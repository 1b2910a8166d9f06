/*
 * Fetches an interstitial for a placement from the backend and preloads its HTML in an off-screen
 * web view before starting the caller's intent to show it. showPlacement posts the request, and a
 * non-empty response becomes an InterstitialMessage passed to showInterstitial. On the UI thread,
 * showInterstitial resets the retry count, starts a 2.5-second preload timer and calls
 * startPreload, which posts a PreloadRunnable to the current activity. The web view clients cancel
 * or replace preloadTimer as progress arrives, and the timer calls startPreload again when
 * progress stalls. showAppOpenAd shows the app-open placement only when the storage flags allow it
 * and a pending intent has been set.
 */
package app.interstitial;

import placement.PlacementType;
import logging.Logger2;
import app.storage.LocalStorage;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.StringResponseCallback;
import app.rich.api.UrlBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialManager {

    /**
     * Package-private so ProgressChromeClient and ErrorWebViewClient can cancel it and swap in a
     * new instance; it is null until showInterstitial first runs.
     */
    CountDownTimer preloadTimer;

    /**
     * Counts timer-driven retries for the current message and is reset to 0 in showInterstitial.
     * onFinish retries at counts 0 through 4, so there are five retries at most, and at count 5 it
     * does nothing.
     */
    private int retryCount;
    private LocalStorage storage;
    private RestClient client;
    private RequestBodyBuilder requestBodyBuilder;
    private UrlBuilder urlBuilder;
    /**
     * Set by setPendingIntent and used only by showAppOpenAd; while it is null, no app-open ad can
     * be shown.
     */
    private Intent pendingIntent;

    public InterstitialManager(LocalStorage storage,
                               RestClient client,
                               RequestBodyBuilder requestBodyBuilder,
                               UrlBuilder urlBuilder) {
        this.storage = storage;
        this.client = client;
        this.requestBodyBuilder = requestBodyBuilder;
        this.urlBuilder = urlBuilder;
    }

    final CountDownTimer createPreloadTimer(final InterstitialMessage message,
                                            final Intent intent) {
        // Total time and tick interval are both 2500 ms, so only onFinish matters: it fires if the
        // timer is not cancelled within 2.5 seconds.
        return new CountDownTimer(2500, 2500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing.
            }

            @Override
            public void onFinish() {
                // Retry the preload at most 5 times.
                if (retryCount < 5) {
                    Logger2.verbose("Webview preloading timed out.");
                    retryCount++;
                    // The retry does not start a new timer itself. A new timer exists only if the
                    // new web view reports progress and ProgressChromeClient restarts it.
                    startPreload(message, intent);
                }
            }
        };
    }

    private void showInterstitial(Activity activity,
                                    final InterstitialMessage message,
                                      final Intent intent) {

        Logger2.verbose("displayInterstitial: Display interstitial on android UI Thread..");
        // The work is posted to the UI thread because CountDownTimer and the web view created
        // later are used from that thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                retryCount = 0;
                Logger2.verbose("Attempting to create interstitial preload timer.");
                preloadTimer = createPreloadTimer(message, intent);
                Logger2.verbose("Created interstitial preload timer");
                preloadTimer.start();
                Logger2.verbose("Started interstitial preload monitor.");
                startPreload(message, intent);
            }
        });

    }

    /**
     * Uses the storage argument rather than the field for the app key and tracking id. On every
     * failure path (payload build error, IO failure, unexpected status, bad JSON, empty message)
     * it only logs and never calls the listener.
     */
    private void fetchInterstitial(LocalStorage storage, String placementType, final InterstitialListener listener) {

        try {

            JSONObject payload = requestBodyBuilder.buildInterstitial();

            Logger2.debug("getInterstitial: Build interstitial url..");
            String url = urlBuilder.getInterstitialUrl(storage.getAppKey(),
                    storage.getTrackingId(), placementType);

            Logger2.debug("Get interstitial, Request: " + url + " Payload: " + payload.toString());

            client.postJson(url, payload, new StringResponseCallback() {
                @Override
                public void onFailure(IOException e) {
                    Logger2.error("Get interstitial response failure: " + e);
                }

                @Override
                public void onStringSuccess(String responseBody) {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        // A missing key or an empty string counts as no interstitial.
                        // getJSONObject then requires the value to be an object, and if it is not,
                        // the JSONException is caught below.
                        if (json.has("message") && !"".equals(json.getString("message"))) {
                            Logger2.debug("Get interstitial returned success: " + json.toString());
                            InterstitialMessage message = new InterstitialMessage(json.getJSONObject("message"));
                            listener.onMessageReceived(message);
                        } else {
                            Logger2.debug("Get interstitial returned empty response.");
                        }

                    } catch (JSONException e) {
                        Logger2.error("Get interstitial, error parsing json response: " + e);
                    }
                }

                @Override
                public void onUnexpectedResponse(String body, int code) {
                    Logger2.error("Get interstitial response error code: " + code + ": " + body);
                }

            });

        } catch (JSONException e) {
            Logger2.error("Get interstitial, failed to construct request payload: " + e);
        }
    }

    private void startPreload(InterstitialMessage message, Intent intent) {
        Logger2.verbose("displayInterstitial: Get activity from context..");
        // One-element array, so the runnable and its chrome client can share and flip the same
        // flag. Each call creates a fresh flag, so every retry attempt tracks completion on its
        // own.
        final boolean[] loaded = {false};
        final Activity activity = storage.getCurrentActivity();
        // With no current activity, this attempt just ends; the running timer can still call
        // startPreload again when it finishes.
        if (activity == null) {
            Logger2.error("Cannot display interstitial because current activity is null");
        } else {
            activity.runOnUiThread(new PreloadRunnable(this, message, activity, loaded, intent));
        }
    }

    public void showAppOpenAd() {
        Activity activity = storage.getCurrentActivity();

        // The ad is shown only if it has not already been shown, is not suppressed, a pending
        // intent exists and an activity is current.
        if (!storage.isAppOpenShown()) {
            if (!storage.isAppOpenSuppressed()) {
                if (pendingIntent != null && activity != null) {
                    showPlacement(PlacementType.PLACEMENT_APP_OPEN, pendingIntent, activity);
                    // These flags are set as soon as showPlacement returns, whether or not the
                    // fetch later produces a message.
                    storage.setAppOpenShown(true);
                    storage.setAppOpenPending(false);
                }
            }
        }
    }

    public void setPendingIntent(Intent intent) {
        // setFlags replaces every existing flag with NEW_TASK alone. ProgressChromeClient later
        // replaces these flags again with SINGLE_TOP before starting the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.pendingIntent = intent;
    }

    public void showPlacement(PlacementType placementType, final Intent intent, final Activity activity) {

        Logger2.verbose("usePlacement, trackingId: " + storage.getTrackingId() + ", placement: "
                + placementType + ", appKey: " + storage.getAppKey());

        Logger2.verbose("usePlacement: About to retrieve interstitial from backend..");

        // The listener keeps the given intent and activity, so a message arriving later is
        // displayed through the activity captured here.
        fetchInterstitial(storage, placementType.toString(), new InterstitialListener() {

            @Override
            public void onMessageReceived(InterstitialMessage message) {

                Logger2.verbose("usePlacement: About to display interstitial..");

                showInterstitial(activity, message, intent);

            }

        });

    }

}
