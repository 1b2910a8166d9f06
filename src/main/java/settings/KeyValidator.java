package settings;

import logging.Logger2;

/**
 * Checks the app key before the SDK starts. The key goes unencoded into URL paths and queries,
 * so it must be non-empty and made only of URL-safe characters (letters, digits, '-', '.', '_',
 * '~'). A refused key is logged with its reason.
 */
public abstract class KeyValidator {

    public static boolean isValid(String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            Logger2.error("PribeLix: The app key is missing. Set SdkOptions.appKey to your app key.");
            return false;
        }
        for (int i = 0; i < appKey.length(); i++) {
            char c = appKey.charAt(i);
            boolean safe = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '.' || c == '_' || c == '~';
            if (!safe) {
                Logger2.error("PribeLix: The app key \"" + appKey + "\" holds the character '" + c
                        + "' at position " + i + ", which is not URL-safe.");
                return false;
            }
        }
        return true;
    }
}
