/*
 * Ten string getters, one for each server endpoint; nothing here fixes the values, so each
 * implementation chooses which host serves which kind of request.
 */
package app.rich.api;

/**
 * The SDK's server hosts and fixed URLs; UrlBuilder builds the request URLs from them.
 */
public interface ServerUrls {

    String getRichUrl();

    String getConfigUrl();

    String getRegisterEventUrl();

    String getGeoConfigUrl();

    String getMessageAnalyticsUrl();

    String getInterstitialUrl();

    String getDeviceUrl();

    String getGeoContentUrl();

    String getSessionEndUrl();

    String getSessionUrl();
}
