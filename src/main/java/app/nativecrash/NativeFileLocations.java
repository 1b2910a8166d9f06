package app.nativecrash;

import java.io.File;

/**
 * Provides access to various file system locations that the native component writes to or reads
 * from.
 */
public interface NativeFileLocations {
    /**
     * Implementations may return null for any of these locations.
     */
    File getCrashDir();

    File getNativeDir();

    File getSessionsDir();

    File getMetadataDir();

    File getMinidumpDir();

    File getDeviceDir();
}
