/*
 * Every call reopens and parses the class-path settings file into a fresh Properties, with no
 * caching. get() builds a Configuration from three of the keys; settings() returns them all.
 */
package config;

import app.config.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the app's service settings from the settings file that ships with the code
 * (app-config.properties on the class path).
 */
public final class ConfigSource {
    private static final String SETTINGS_FILE = "/app-config.properties";

    private ConfigSource() {
    }

    /**
     * Missing keys are passed on as null. The return type is Object, so a caller must cast to
     * Configuration.
     */
    public static Object get() {
        Properties properties = settings();
        return new Configuration(properties.getProperty("apiKey"), properties.getProperty("baseUrl"),
                properties.getProperty("clientId"));
    }

    /** Every entry of the settings file. */
    public static Properties settings() {
        Properties properties = new Properties();
        try (InputStream in = ConfigSource.class.getResourceAsStream(SETTINGS_FILE)) {
            // getResourceAsStream returns null rather than throwing when the resource is absent.
            // The leading slash resolves the path from the class-path root, not from the config
            // package.
            if (in == null) {
                throw new IllegalStateException("Missing settings file " + SETTINGS_FILE);
            }
            properties.load(in);
        } catch (IOException e) {
            // Both failures become unchecked exceptions, so callers need no throws clause.
            throw new IllegalStateException("Cannot read settings file " + SETTINGS_FILE, e);
        }
        return properties;
    }
}
