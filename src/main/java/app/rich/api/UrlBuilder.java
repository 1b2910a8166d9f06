package app.rich.api;

import android.location.Location;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Wrapper for getting API URLs
 *
 */
public class UrlBuilder {
    private ServerUrls serverUrls;

    public UrlBuilder (ServerUrls serverUrls) {
        this.serverUrls = serverUrls;
    }

    /**
     * Config URL
     *
     * @return URL of configuration
     */
    public String getConfigUrl() {
        return serverUrls.getConfigUrl();
    }

    /**
     * Device URL
     *
     * @return URL of device registration
     */
    public String getDeviceUrl() {
        return serverUrls.getDeviceUrl();
    }

    /**
     * Geo URL
     *
     * @return URL of geo region content
     */
    public String getGeoUrl(String appKey, String deviceId) throws UnsupportedEncodingException {
        // Only deviceId is encoded, so appKey must already be URL-safe. URLEncoder turns a space into
        // "+", so "a b" becomes "a+b", while getInterstitialUrl produces "a%20b".
        return serverUrls.getGeoContentUrl() + "/" + appKey + "/" + URLEncoder.encode(deviceId, "UTF-8") + "/geo";
    }

    /**
     * Geo Regions URL
     * @return URL of geo region registration
     */
     public String getGeoRegionsUrl(String appKey, String deviceId, Location location, int max) throws UnsupportedEncodingException {
         // Double.toString switches to exponent form for small magnitudes. For example, latitude
         // 0.0001 is sent as "1.0E-4".
         return serverUrls.getGeoConfigUrl() + "/" + appKey + "/" + URLEncoder.encode(deviceId, "UTF-8") + "/geo/regions?latitude=" + Double.toString(location.getLatitude()) + "&longitude=" + Double.toString(location.getLongitude()) + "&max=" + Integer.toString(max) + "&acc="+ location.getAccuracy();
     }

    /**
     * Mailbox message URL
     * @return URL of a mailbox message content
     */
    public String getMailboxMessageUrl(long messageId, String appKey, String deviceId) throws UnsupportedEncodingException {
        // messageId is appended as a plain decimal, and appKey is not encoded.
        return serverUrls.getRichUrl() + "/" + appKey + "/" + URLEncoder.encode(deviceId, "UTF-8") + "/rich/mailbox/messages/" + messageId;
    }

    /**
     * Mailbox URL
     * @return URL of the mailbox
     */
    public String getMailboxUrl(String appKey, String deviceId) throws UnsupportedEncodingException {
        return serverUrls.getRichUrl() + "/" + appKey + "/" + URLEncoder.encode(deviceId, "UTF-8") + "/rich/mailbox";
    }

    /**
     * Interstitial URL for getting interstitial content
     * @param appKey the app key
     * @param deviceId the device ID
     * @param locationId the interstitial location id
     * @return URL to get interstitial content
     */
    public String getInterstitialUrl(String appKey, String deviceId, String locationId) {
        return serverUrls.getInterstitialUrl() + "/" + appKey + "/" + Uri.encode(deviceId) + "/interstitial/" + Uri.encode(locationId);
    }

    /**
     * Message Analytics URL
     * @return URL of message analytics
     */
    public String getMessageAnalyticsUrl() {
        return serverUrls.getMessageAnalyticsUrl();
    }

    /**
     * Register event analytics URL
     *
     * @param appKey app_key
     * @return URL of registering events
     */
    public String getRegisterEventUrl(String appKey) {
        // appKey is appended unencoded, and "?" assumes the base URL has no query.
        return serverUrls.getRegisterEventUrl() + "?app_key=" + appKey;
    }

    /**
     * Gets the URL to end the session
     * @return session end url
     */
    public String getSessionEndUrl() { return serverUrls.getSessionEndUrl(); }

    /**
     * Gets the URL to begin the session
     * @return begin session url
     */
    public String getSessionUrl() { return serverUrls.getSessionUrl(); }
}
