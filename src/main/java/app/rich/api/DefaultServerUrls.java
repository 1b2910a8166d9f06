package app.rich.api;

import config.ConfigSource;

/**
 * Server URLs to use for this SDK. Every host lies under one base, the "sdkBaseUrl" setting of
 * the app's settings file (app-config.properties), each under its own first path segment.
 */
public class DefaultServerUrls implements ServerUrls {

    private static final String FILE_BASE = ConfigSource.settings().getProperty("sdkBaseUrl", "");

    /**
     * The base from the settings file, unless the JVM is started with -DsdkBaseUrl=... (as a
     * stand-in server on another port does).
     */
    private static String base() {
        String base = System.getProperty("sdkBaseUrl", FILE_BASE);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    @Override
    public String getRichUrl() {
        // UrlBuilder appends "/" path segments to these hosts, so they must not end in a slash.
        return base() + "/rich";
    }
    @Override
    public String getConfigUrl() {
        return base() + "/config";
    }
    @Override
    public String getRegisterEventUrl() {
        // This must have no query string, because UrlBuilder appends "?app_key=".
        return base() + "/events/0.8/register_app_event";
    }
    @Override
    public String getGeoConfigUrl() {
        return base() + "/geoconfig";
    }

    @Override
    public String getMessageAnalyticsUrl() {
        return base() + "/mdn/message/analytics";
    }
    @Override
    public String getInterstitialUrl() {
        return base() + "/interstitial";
    }
    @Override
    public String getDeviceUrl() {
        return base() + "/ws/v1/device";
    }
    @Override
    public String getGeoContentUrl() {
        return base() + "/geo-content";
    }

    @Override
    public String getSessionEndUrl() { return base() + "/api/0.8/session/end"; }
    @Override
    public String getSessionUrl() { return base() + "/api/0.8/session"; }
}
