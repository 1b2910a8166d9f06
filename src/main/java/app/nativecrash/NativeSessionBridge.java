package app.nativecrash;

import T0.C_2;

/**
 * A bridge to the Crashlytics native component API.
 */
public interface NativeSessionBridge {

    /**
     * Directories the native component reads and writes for the given session.
     */
    NativeFileLocations getFileLocations(String sessionId);

    boolean isAvailable();

    void openSession(
            String sessionId,
            String generator,
            long startTimeEpochSecond,
            C_2 sessionSettingsData);

    boolean hasCrashSession(String sessionId);
}
