package config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The analytics service's credentials, read from the settings file that ships with the code
 * (app-config.properties, the file ConfigSource reads).
 */
public final class AppConfig {

    public static final Credentials credentials = load();

    private AppConfig() {
    }

    private static Credentials load() {
        Properties properties = new Properties();
        try (InputStream in = AppConfig.class.getResourceAsStream("/app-config.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read settings file /app-config.properties", e);
        }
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
