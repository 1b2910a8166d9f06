package app.interstitial;

import placement.PlacementType;
import logging.Logger;
import core.AppContext;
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

    CountDownTimer preloadTimer;

    private int retryCount;
    private AppContext appInfo;
    private RestClient client;
    private RequestBodyBuilder requestPayload;
    private UrlBuilder urlBuilder;
    private Intent pendingIntent;

    public InterstitialManager(AppContext appInfo,
                               RestClient client,
                               RequestBodyBuilder requestPayload,
                               UrlBuilder urlBuilder) {
        this.appInfo = appInfo;
        this.client = client;
        this.requestPayload = requestPayload;
        this.urlBuilder = urlBuilder;
    }

    final CountDownTimer createPreloadTimer(final InterstitialMessage message,
                                            final Intent intent) {
        return new CountDownTimer(2500, 2500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing.
            }

            @Override
            public void onFinish() {
                // Retry the preload at most 5 times.
                if (retryCount < 5) {
                    Logger.verbose("Webview preloading timed out.");
                    retryCount++;
                    startPreload(message, intent);
                }
            }
        };
    }

    private void showInterstitial(Activity activity,
                                    final InterstitialMessage message,
                                      final Intent intent) {

        Logger.verbose("displayInterstitial: Display interstitial on android UI Thread..");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                retryCount = 0;
                Logger.verbose("Attempting to create interstitial preload timer.");
                preloadTimer = createPreloadTimer(message, intent);
                Logger.verbose("Created interstitial preload timer");
                preloadTimer.start();
                Logger.verbose("Started interstitial preload monitor.");
                startPreload(message, intent);
            }
        });

    }

    private void fetchInterstitial(AppContext appInfo, String placementType, final InterstitialListener listener) {

        try {

            JSONObject payload = requestPayload.buildInterstitial();

            Logger.debug("getInterstitial: Build interstitial url..");
            String url = urlBuilder.getInterstitialUrl(appInfo.getAppKey(),
                    appInfo.getTrackingId(), placementType);

            Logger.debug("Get interstitial, Request: " + url + " Payload: " + payload.toString());

            client.postJson(url, payload, new StringResponseCallback() {
                @Override
                public void onFailure(IOException e) {
                    Logger.error("Get interstitial response failure: " + e);
                }

                @Override
                public void onStringSuccess(String responseBody) {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        if (json.has("message") && !"".equals(json.getString("message"))) {
                            Logger.debug("Get interstitial returned success: " + json.toString());
                            InterstitialMessage message = new InterstitialMessage(json.getJSONObject("message"));
                            listener.onMessageReceived(message);
                        } else {
                            Logger.debug("Get interstitial returned empty response.");
                        }

                    } catch (JSONException e) {
                        Logger.error("Get interstitial, error parsing json response: " + e);
                    }
                }

                @Override
                public void onUnexpectedResponse(String body, int code) {
                    Logger.error("Get interstitial response error code: " + code + ": " + body);
                }

            });

        } catch (JSONException e) {
            Logger.error("Get interstitial, failed to construct request payload: " + e);
        }
    }

    private void startPreload(InterstitialMessage message, Intent intent) {
        Logger.verbose("displayInterstitial: Get activity from context..");
        final boolean[] loaded = {false};
        final Activity activity = appInfo.getCurrentActivity();
        if (activity == null) {
            Logger.error("Cannot display interstitial because current activity is null");
        } else {
            activity.runOnUiThread(new PreloadRunnable(this, message, activity, loaded, intent));
        }
    }

    public void showAppOpenAd() {
        Activity activity = appInfo.getCurrentActivity();

        if (!appInfo.isAppOpenShown()) {
            if (!appInfo.isAppOpenSuppressed()) {
                if (pendingIntent != null && activity != null) {
                    showPlacement(PlacementType.PLACEMENT_APP_OPEN, pendingIntent, activity);
                    appInfo.setAppOpenShown(true);
                    appInfo.setAppOpenPending(false);
                }
            }
        }
    }

    public void setPendingIntent(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.pendingIntent = intent;
    }

    public void showPlacement(PlacementType placementType, final Intent intent, final Activity activity) {

        Logger.verbose("usePlacement, trackingId: " + appInfo.getTrackingId() + ", placement: "
                + placementType + ", appKey: " + appInfo.getAppKey());

        Logger.verbose("usePlacement: About to retrieve interstitial from backend..");

        fetchInterstitial(appInfo, placementType.toString(), new InterstitialListener() {

            @Override
            public void onMessageReceived(InterstitialMessage message) {

                Logger.verbose("usePlacement: About to display interstitial..");

                showInterstitial(activity, message, intent);

            }

        });

    }

}
