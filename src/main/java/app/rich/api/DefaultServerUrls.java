package app.rich.api;

/**
 * Server URLs to use for this SDK
 *
 */
public class DefaultServerUrls implements ServerUrls {
    // Urls
    @Override
    public String getRichUrl() {
        // UrlBuilder appends "/" path segments to these hosts, so they must not end in a slash.
        return "https://rich.sdk-backend.example";
    }
    @Override
    public String getConfigUrl() {
        return "https://config.sdk-backend.example";
    }
    @Override
    public String getRegisterEventUrl() {
        // This must have no query string, because UrlBuilder appends "?app_key=".
        return "https://events-api.sdk-backend.example/0.8/register_app_event";
    }
    @Override
    public String getGeoConfigUrl() {
        return "https://geoconfig.sdk-backend.example";
    }

    @Override
    public String getMessageAnalyticsUrl() {
        return "https://mdn.sdk-backend.example/message/analytics";
    }
    @Override
    public String getInterstitialUrl() {
        return "https://interstitial-content.sdk-backend.example";
    }
    @Override
    public String getDeviceUrl() {
        return "https://ws.sdk-backend.example/v1/device";
    }
    @Override
    public String getGeoContentUrl() {
        return "https://geo-content.sdk-backend.example";
    }

    @Override
    public String getSessionEndUrl() { return "https://api.sdk-backend.example/0.8/session/end"; }
    @Override
    public String getSessionUrl() { return "https://api.sdk-backend.example/0.8/session"; }
}
