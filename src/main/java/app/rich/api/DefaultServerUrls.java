package app.rich.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server URLs to use for this SDK. Every host lies under one base, the "sdkBaseUrl" setting of
 * the app's settings file (app-config.properties), each under its own first path segment.
 */
public class DefaultServerUrls implements ServerUrls {

    private static final String BASE = readBase();

    private static String readBase() {
        Properties properties = new Properties();
        try (InputStream in = DefaultServerUrls.class.getResourceAsStream("/app-config.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // no settings: no base
        }
        String base = properties.getProperty("sdkBaseUrl", "");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // Urls
    @Override
    public String getRichUrl() {
        // UrlBuilder appends "/" path segments to these hosts, so they must not end in a slash.
        return BASE + "/rich";
    }
    @Override
    public String getConfigUrl() {
        return BASE + "/config";
    }
    @Override
    public String getRegisterEventUrl() {
        // This must have no query string, because UrlBuilder appends "?app_key=".
        return BASE + "/events/0.8/register_app_event";
    }
    @Override
    public String getGeoConfigUrl() {
        return BASE + "/geoconfig";
    }

    @Override
    public String getMessageAnalyticsUrl() {
        return BASE + "/mdn/message/analytics";
    }
    @Override
    public String getInterstitialUrl() {
        return BASE + "/interstitial";
    }
    @Override
    public String getDeviceUrl() {
        return BASE + "/ws/v1/device";
    }
    @Override
    public String getGeoContentUrl() {
        return BASE + "/geo-content";
    }

    @Override
    public String getSessionEndUrl() { return BASE + "/api/0.8/session/end"; }
    @Override
    public String getSessionUrl() { return BASE + "/api/0.8/session"; }
}
