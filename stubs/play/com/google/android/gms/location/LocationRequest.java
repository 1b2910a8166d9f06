// Plain stand-in for the Play services class com.google.android.gms.location.LocationRequest, written from
// the project's callers: how often and how exactly location updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000L;
    private long fastestInterval = -1L;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** The interval itself when no fastest interval was set. */
    public long getFastestInterval() {
        // When no fastest interval is set, Play services instead uses a sixth of the interval.
        return fastestInterval < 0 ? interval : fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
