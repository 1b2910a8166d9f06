/*
 * Rejects a null or empty app key and logs why; a key made only of spaces is not empty, so it
 * passes.
 */
package settings;

import logging.Logger2;

/**
 * Checks the app key before the SDK starts: it must be non-empty. A refused key is logged.
 */
public abstract class KeyValidator {

    public static boolean isValid(String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            Logger2.error("PribeLix: The app key is missing. Set SdkOptions.appKey to your app key.");
            return false;
        }
        return true;
    }
}
