package app.config;

/**
 * The service settings that ConfigAccessor hands to MainApplication.loadConfig.
 */
public class Configuration {
    private final String apiKey;
    private final String baseUrl;
    private final String clientId;

    public Configuration(String apiKey, String baseUrl, String clientId) {
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
        this.clientId = clientId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getClientId() {
        return clientId;
    }
}
