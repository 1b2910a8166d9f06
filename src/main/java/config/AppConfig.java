/*
 * Reads the analytics key and secret once, from the entries ConfigSource.settings() returns, and
 * holds them in an immutable Credentials pair.
 */
package config;

import java.util.Properties;

/**
 * The analytics service's credentials, read from the settings file that ships with the code
 * (app-config.properties, the file ConfigSource reads).
 */
public final class AppConfig {

    /**
     * Loaded when AppConfig is first used. A missing or unreadable settings file makes that first
     * use fail with ExceptionInInitializerError wrapping ConfigSource's IllegalStateException.
     */
    public static final Credentials credentials = load();

    private AppConfig() {
    }

    private static Credentials load() {
        Properties properties = ConfigSource.settings();
        // A missing key becomes an empty string, never null.
        return new Credentials(properties.getProperty("analyticsApiKey", ""),
                properties.getProperty("analyticsApiSecret", ""));
    }

    public static final class Credentials {
        private final String apiKey;
        private final String apiSecret;

        public Credentials(String apiKey, String apiSecret) {
            this.apiKey = apiKey;
            this.apiSecret = apiSecret;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getApiSecret() {
            return apiSecret;
        }
    }
}
