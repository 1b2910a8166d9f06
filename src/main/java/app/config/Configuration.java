/*
 * Immutable holder of three base URLs, set once in the constructor and read through getters.
 * Nothing here checks them, so null or empty values pass straight through to callers.
 */
package app.config;

/**
 * The service settings that ConfigAccessor hands to MainApplication.loadConfig.
 */
public class Configuration {
    private final String legacyServiceBaseUrl;
    private final String apiBaseUrl;
    private final String webPagesBaseUrl;

    public Configuration(String legacyServiceBaseUrl, String apiBaseUrl, String webPagesBaseUrl) {
        this.legacyServiceBaseUrl = legacyServiceBaseUrl;
        this.apiBaseUrl = apiBaseUrl;
        this.webPagesBaseUrl = webPagesBaseUrl;
    }

    public String getLegacyServiceBaseUrl() {
        return legacyServiceBaseUrl;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getWebPagesBaseUrl() {
        return webPagesBaseUrl;
    }
}
