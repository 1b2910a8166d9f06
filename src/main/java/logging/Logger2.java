/*
 * Static wrappers over android.util.Log. Overloads without a tag write under the fixed TAG,
 * overloads with one pass it through unchanged, and those taking a Throwable hand it to Log so the
 * stack trace is printed.
 */
package logging;

import android.util.Log;

/**
 * The SDK's logger: every SDK class writes through it to the Android log under one tag, or
 * under the tag a caller names.
 */
public abstract class Logger2 {

    /**
     * Shared by every untagged call, so filtering the log on this one tag shows all of the SDK's
     * own output.
     */
    private static final String TAG = "PribeLix";

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Another name for debug; it writes at the same level and under the same tag.
     */
    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    /**
     * The caller's tag replaces TAG for this line only.
     */
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * Writes exactly as error(message, t) does.
     */
    public static void exception(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
