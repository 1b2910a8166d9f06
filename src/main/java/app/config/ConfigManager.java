/*
 * Holds the latest SDK config as one JSON object, which load replaces whole on a successful fetch,
 * and serves its sections to other code. The object starts empty and survives any failed load, so
 * before a success hasConfig answers false and getConfig gives null. getLong reads numbers from
 * the section named after a settings group and falls back to the caller's default.
 */
package app.config;

import app.rich.api.JsonResponseCallback;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.settings.Settings;
import app.storage.LocalStorage;

import logging.Logger2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the SDK's config from the config host and holds its sections ("geo", "inbox").
 */
public class ConfigManager implements Settings {

    public enum Status {
        SUCCESS,
        ERROR
    }

    public enum Type {
        GEO("geo"),
        INBOX("inbox");

        final String key;

        Type(String key) {
            this.key = key;
        }
    }

    public interface Listener {
        void onConfigLoaded(Status status);
    }

    private final LocalStorage storage;
    private final RestClient restClient;
    private final RequestBodyBuilder bodyBuilder;
    private final UrlBuilder urlBuilder;
    /**
     * volatile so a reader on another thread sees the object assigned in the response callback;
     * the object is swapped whole, never edited here.
     */
    private volatile JSONObject config = new JSONObject();

    public ConfigManager(LocalStorage storage, RestClient restClient, RequestBodyBuilder bodyBuilder, UrlBuilder urlBuilder) {
        this.storage = storage;
        this.restClient = restClient;
        this.bodyBuilder = bodyBuilder;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Fetches the config at configPath under the config host; the listener hears the outcome on
     * the main thread.
     */
    public void load(final Listener listener, String configPath) {
        // Joined with a single slash, so a configPath of "x" fetches the config URL followed by
        // "/x".
        String url = urlBuilder.getConfigUrl() + "/" + configPath;
        restClient.get(url, new JsonResponseCallback() {
            @Override
            public void onJsonSuccess(JSONObject response) {
                config = response;
                listener.onConfigLoaded(Status.SUCCESS);
            }

            @Override
            public void onJsonError(JSONException error) {
                // Like every other failure path, this reports ERROR and leaves the previous config
                // in place.
                listener.onConfigLoaded(Status.ERROR);
            }

            @Override
            public void onFailure(IOException e) {
                Logger2.warn("Could not load the SDK config: " + e);
                listener.onConfigLoaded(Status.ERROR);
            }

            @Override
            public void onUnexpectedResponse(String responseString, int responseCode) {
                listener.onConfigLoaded(Status.ERROR);
            }
        });
    }

    public boolean hasConfig(Type type) {
        return config.has(type.key);
    }

    public JSONObject getConfig(Type type) {
        return config.optJSONObject(type.key);
    }

    @Override
    public long getLong(SettingsGroup group, String key, long defaultValue) {
        // The group's enum name is lower-cased to find the section, so a constant named INBOX
        // reads the "inbox" object; a missing section, a missing key or a non-numeric value gives
        // defaultValue.
        JSONObject section = config.optJSONObject(group.name().toLowerCase());
        return section != null ? section.optLong(key, defaultValue) : defaultValue;
    }
}
