/*
 * Contract for sending analytics events and user properties tagged with an origin string, and for
 * registering listeners by origin.
 */
package app.analytics;

import android.os.Bundle;

public interface AnalyticsBridge {
    Subscription registerListener(String origin, AnalyticsListener analyticsListener);

    void setUserProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle params);

    interface Subscription {
    }

    interface AnalyticsListener {
        void onEvent(int id, Bundle extras);
    }
}
