/*
 * Starts, ends and relays app sessions, posting each one to the session server. startSession must
 * run first, because it stores the session id and start time that endSession later turns into a
 * length. Both end paths add the length to the stored totals before they build the body. The
 * newest tracker is kept in a static field for getInstance.
 */
package app.session;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ConfigManager;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.StringResponseCallback;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import app.token.DeviceRegistrar;
import logging.Logger2;

/**
 * Starts and ends the app's sessions and reports each to the session server. A new session
 * announces itself with the SESSION_STARTED broadcast and sends any pending push tokens.
 */
public class SessionTracker {

    public static final String SESSION_STARTED = "com.pribelix.android.sdk.SESSION_STARTED";

    private static SessionTracker instance;

    private final Context context;
    private final LocalStorage storage;
    private final RestClient restClient;
    private final ConfigManager configManager;
    private final RequestBodyBuilder bodyBuilder;
    private final DeviceRegistrar deviceRegistrar;
    private final UrlBuilder urlBuilder;

    public SessionTracker(Context context, LocalStorage storage, RestClient restClient, ConfigManager configManager,
                          RequestBodyBuilder bodyBuilder, DeviceRegistrar deviceRegistrar, UrlBuilder urlBuilder) {
        this.context = context;
        this.storage = storage;
        this.restClient = restClient;
        this.configManager = configManager;
        this.bodyBuilder = bodyBuilder;
        this.deviceRegistrar = deviceRegistrar;
        this.urlBuilder = urlBuilder;
        // Each construction replaces the shared instance, so building a second tracker makes
        // getInstance return that one.
        instance = this;
    }

    /**
     * The running SDK's tracker.
     */
    public static SessionTracker getInstance(Context context) {
        // The context is ignored; this returns null until a tracker has been built.
        return instance;
    }

    /**
     * The sessions counted so far, with the one from start to end when it has a length.
     */
    public static int countSessions(LocalStorage storage, Date start, Date end) {
        // The comparison is strict, so equal dates add nothing; e.g. 4 stored sessions with end
        // after start gives 5.
        return storage.getSessionCount() + (end.after(start) ? 1 : 0);
    }

    public void startSession() {
        storage.setSessionId(UUID.randomUUID().toString());
        storage.setSessionStart(System.currentTimeMillis());
        // The start body carries no phash and a zero length, with the average taken over sessions
        // that have already ended.
        post(urlBuilder.getSessionUrl(), bodyBuilder.buildSessionBody("", 0, storage.getAverageSessionLength()));
        deviceRegistrar.process(storage.getPendingTokens());
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(new Intent(SESSION_STARTED).setPackage(context.getPackageName()));
    }

    public void endSession() {
        // Whole seconds since the stored start; e.g. a start at 10,000 ms and a current time of
        // 75,500 ms give 65.
        int length = (int) ((System.currentTimeMillis() - storage.getSessionStart()) / 1000);
        // Recorded before the body is built, so the average includes this session: a 100 s total
        // over 1 session plus 50 s gives 150/2 = 75.
        storage.addSessionLength(length);
        post(urlBuilder.getSessionEndUrl(), bodyBuilder.buildSessionBody("", length, storage.getAverageSessionLength()));
    }

    /**
     * Records a session that ended elsewhere (ServiceReceiver): counts it and sends it.
     */
    public void recordSession(JSONObject payload, String phash, int sessionLength, int sessionCount) {
        storage.addSessionLength(sessionLength);
        JSONObject body = bodyBuilder.buildSessionBody(phash, sessionLength, storage.getAverageSessionLength());
        try {
            for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Fields the builder already set win; only keys the body lacks are copied from the
                // payload.
                if (!body.has(key)) {
                    body.put(key, payload.get(key));
                }
            }
            // Set last, so the caller's count replaces any value copied from the payload.
            body.put("session_count", sessionCount);
        } catch (JSONException e) {
            // On failure the body is still posted, with whatever was merged before the error.
            Logger2.warn("Session payload incomplete: " + e);
        }
        post(urlBuilder.getSessionEndUrl(), body);
    }

    private void post(final String url, JSONObject body) {
        // Asynchronous, and every outcome is only logged; url is final so the callback can use it.
        restClient.postJson(url, body, new StringResponseCallback() {
            @Override
            public void onStringSuccess(String response) {
                Logger2.debug("Session sent to " + url);
            }

            @Override
            public void onFailure(IOException e) {
                Logger2.warn("Session could not be sent: " + e);
            }

            @Override
            public void onUnexpectedResponse(String responseString, int responseCode) {
                Logger2.warn("Session answered " + responseCode);
            }
        });
    }
}
