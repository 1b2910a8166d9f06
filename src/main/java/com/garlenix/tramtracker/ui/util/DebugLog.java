/*
 * Prints debug messages to standard output with a "-- " prefix.
 */
package com.garlenix.tramtracker.ui.util;

public abstract class DebugLog {
    public static void log(String message) {
        System.out.println("-- "+message);
    }
}
