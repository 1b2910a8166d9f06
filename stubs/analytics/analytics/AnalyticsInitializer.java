/*
 * Stand-in for the outside analytics service the app starts in MainApplication.initTracking.
 * The real service cannot be had here; this plain replacement is started with the app's credentials
 * and keeps, in order, the events it is given.
 */
package analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AnalyticsInitializer {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static boolean initialized;

    private AnalyticsInitializer() {
    }

    public static void initialize(Context context, String key, String secret) {
        initialized = true;
    }

    /**
     * Records one event; events given before initialize are dropped, as an unstarted service would.
     */
    public static void logEvent(String name) {
        if (initialized && name != null) {
            events.add(name);
        }
    }
}
