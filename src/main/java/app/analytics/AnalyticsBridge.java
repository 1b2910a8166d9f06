package app.analytics;

import android.os.Bundle;

/**
 * Entry points for registering analytics listeners, setting user properties and logging events.
 */
public interface AnalyticsBridge {
    Subscription registerListener(String str, AnalyticsListener analyticsListener);

    void setUserProperty(String str, String str2, Object obj);

    void logEvent(String str, String str2, Bundle bundle);

    interface Subscription {
    }

    interface AnalyticsListener {
        void onEvent(int i, Bundle bundle);
    }
}
