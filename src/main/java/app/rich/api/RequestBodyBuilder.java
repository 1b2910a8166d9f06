package app.rich.api;

import logging.Logger2;

import app.storage.LocalStorage;

import app.info.AppInfo;
import app.info.DeviceInfo;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject containing the body of a request
 *
 */
public class RequestBodyBuilder {
    private LocalStorage sessionInfo;
    private DeviceInfo deviceInfo;
    private AppInfo appInfo;

    public RequestBodyBuilder(LocalStorage sessionInfo, DeviceInfo deviceInfo, AppInfo appInfo) {
        this.sessionInfo = sessionInfo;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
    }

    /**
     * Add device specific data to the request body
     *
     * @param params JSON to add data to
     * @throws JSONException
     */
    private void addDeviceData(JSONObject params) throws JSONException {
        JSONObject deviceData = new JSONObject();
        deviceData.put("platform", deviceInfo.getPlatform());
        deviceData.put("timezone", deviceInfo.getTimezone());
        deviceData.put("language", deviceInfo.getLanguage());

        params.put("deviceData", deviceData);
    }

    /**
     * Add session context data to JSON values
     * @param params JSON to add data to
     */
    private void addSessionData(JSONObject params) {
        // Both exceptions are only logged. If getInstallTime throws, the portfolio fields are
        // already in params but "acit" is missing.
        try {
            try {
                addPortfolioData(params);
                // The install time is sent as a decimal string, not a number.
                params.put("acit", Long.toString(deviceInfo.getInstallTime()));
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.debug(e.toString());
            }
        } catch (JSONException e) {
            Logger2.debug(e.toString());
        }
    }

    /**
     * Add portfolio IDs to global params constructed upon events
     * @param params JSON to add data to
     */
    private void addPortfolioIds(JSONObject params) throws JSONException {
        // Add Portfolio IDs
        String portfolioAppKey = sessionInfo.getPortfolioAppKey();
        if (portfolioAppKey != null) {
            params.put("portfolio_app_key", portfolioAppKey);
            // A null tracking id leaves the key absent, because JSONObject.put with a null value
            // removes the mapping.
            params.put("portfolio_tracking_id", sessionInfo.getPortfolioTrackingId());

            String prevPortfolioTrackingId = sessionInfo.getPrevPortfolioTrackingId();
            if (prevPortfolioTrackingId != null) {
                params.put("prev_portfolio_tracking_id", prevPortfolioTrackingId);
            }
        }
    }

    /**
     * Add Portfolio IDs, library version and session ID
     * @param params JSON to add data to
     */
    private void addPortfolioData(JSONObject params) throws JSONException {
        addPortfolioIds(params);

        // Library version
        params.put("lv", sessionInfo.getLibVersion());

        // Session ID
        params.put("sid", sessionInfo.getSessionId());
    }

    /**
     * Build JSON to be sent up with events
     * @param eventType the event type
     * @param eventLabel the event label
     * @param phash the phash value
     * @return the event JSON, or null if it could not be built
     */
    public JSONObject buildEvent(String eventType, String eventLabel, String phash) {
        try {
            JSONObject params = new JSONObject();
            params.put("event_type", eventType);
            params.put("event_label", eventLabel);
            params.put("device_id", sessionInfo.getDeviceId());
            params.put("app_key", sessionInfo.getAppKey());
            params.put("phash", phash);
            params.put("tracking_id", sessionInfo.getTrackingId());

            String prevTrackingId = sessionInfo.getPrevTrackingId();
            // getPrevTrackingId must not be null, since a NullPointerException would escape the
            // JSONException catch. An empty string means there is no previous id.
            if (!prevTrackingId.equals("")){
                params.put("prev_tracking_id", prevTrackingId);
            }

            // addSessionData handles its own errors, so the event is still returned without the
            // session fields.
            addSessionData(params);

            return params;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds the JSON body for a request getting the geo region content for enter/exit events
     *
     * @param segmentId geo region ID
     * @param state state of the event
     * @return the JSON object for the geo region enter/exit request
     * @throws JSONException
     */
    public JSONObject buildGeoRegion(String segmentId, int state) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("getContent", true);
        JSONObject geoRegionInEx = new JSONObject();
        geoRegionInEx.put("segmentId", segmentId);
        // State 1 means "enter". Every other value, including 0 and negatives, means "exit".
        geoRegionInEx.put("status", state == 1 ? "enter" : "exit");
        params.put("geoRegion", geoRegionInEx);

        // Add Device Data
        addDeviceData(params);

        return params;
    }

    /**
     * Builds the JSON body for a request to get the current interstitial
     *
     * @return the JSON object for the interstitial request
     * @throws JSONException
     */
    public JSONObject buildInterstitial() throws JSONException {
        // Parent JSON object
        JSONObject parent = new JSONObject();
        parent.put("getContent", true);

        // Interstitial
        Map interstitialParams = new HashMap();
        // The timezone enters through a map copied into the JSONObject. addPortfolioIds then adds
        // to that same object.
        putTimezone(interstitialParams);
        JSONObject params = new JSONObject(interstitialParams);
        addPortfolioIds(params);
        parent.put("interstitial", params);

        return parent;
    }

    /**
     * Build session request
     *
     * @param sessionLength current session length
     * @param avgSessionLength average session length for the session
     */
    public JSONObject buildSessionBody(String phash, int sessionLength, int avgSessionLength) {
        // Created outside the try, so a JSONException returns a partly filled object, never null,
        // unlike buildEvent.
        JSONObject params = new JSONObject();
        try {
            JSONObject deviceJson = new JSONObject();

            deviceJson.put("os_name", deviceInfo.getPlatform());

            deviceJson.put("manufacturer", deviceInfo.getManufacturer());
            deviceJson.put("type", deviceInfo.getType());
            deviceJson.put("version", deviceInfo.getVersion());
            deviceJson.put("os_version", deviceInfo.getOsVersion());

            params.put("platform", deviceInfo.getPlatform());
            params.put("device", deviceJson);
            params.put("phash", phash);

            params.put("app_version", appInfo.getAppVersion());
            params.put("app_build", appInfo.getAppBuild());
            params.put("device_id", sessionInfo.getDeviceId());
            params.put("app_key", sessionInfo.getAppKey());
            params.put("tracking_id", sessionInfo.getTrackingId());

            if (!sessionInfo.getPrevTrackingId().equals("")) {
                params.put("prev_tracking_id", sessionInfo.getPrevTrackingId());
            }

            params.put("app_name", appInfo.getAppName());
            params.put("timezone", deviceInfo.getTimezone());
            params.put("language", deviceInfo.getLanguage());

            params.put("session_length", sessionLength);
            params.put("average_session_length", avgSessionLength);
            // The last interaction time is sent as a decimal string.
            params.put("lit", Long.toString(sessionInfo.getLastInteractionTime()));

            // Portfolio data
            addSessionData(params);
        } catch (JSONException e) {
            Logger2.info(e.toString());
        }

        return params;
    }

    /**
     * Build request to register device id
     * @param newToken the new token to register
     * @param oldToken the previous registered token
     * @param phash the phash value
     */
    public JSONObject buildRegisterDevice(String newToken, String oldToken, String phash) {
        try {
            JSONObject params = new JSONObject();
            params.put("platform", deviceInfo.getPlatform());
            params.put("appkey", sessionInfo.getAppKey());
            params.put("devicetoken", newToken);
            // oldToken must not be null. An empty string means no previous token is sent.
            if (!oldToken.equals("")) {
                params.put("old_devicetoken", oldToken);
            }
            params.put("trackingid", sessionInfo.getTrackingId());

            String prevTrackingId = sessionInfo.getPrevTrackingId();
            if (!prevTrackingId.equals("")) {
                params.put("prev_tracking_id", prevTrackingId);
            }
            params.put("type", "register");
            params.put("phash", phash);
            params.put("device_id", sessionInfo.getDeviceId());

            addSessionData(params);

            return params;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Adds tracking id + app key to a map of parameters
     * @param params the map of parameters
     */
    public void putTrackingParams(Map params) {
        // These keys follow the registration naming ("appkey"), not the event naming ("app_key").
        params.put("tracking_id", sessionInfo.getTrackingId());
        params.put("appkey", sessionInfo.getAppKey());
    }

    /**
     * Put timezone into map of parameters
     * @param params the map of parameters
     */
    public void putTimezone(Map params) {
        params.put("timezone", deviceInfo.getTimezone());
    }
}
