/*
 * Typed long lookup by group and key, which falls back to the caller's default.
 */
package app.settings;

/**
 * Values of the SDK's server config, read by group and key.
 */
public interface Settings {

    enum SettingsGroup {
        INBOX
    }

    long getLong(SettingsGroup group, String key, long defaultValue);
}
