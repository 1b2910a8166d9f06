/*
 * A single shared instance, reached through Companion.getInstance(), keeps a weak set of listener
 * objects. postPermissionResult copies that set and calls onLocationPermissionResult on each
 * registered LocationPermissionListener that is not a finishing or destroyed activity.
 */
package permissions;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Carries the location permission result from the main tab activity to the screens that listen
 * for it. Registrations are weak and registering twice keeps one entry, so a screen may register
 * on every resume; finished screens are skipped.
 */
public final class BusProvider {

    public static final Companion Companion = new Companion();

    private static final BusProvider INSTANCE = new BusProvider();

    /**
     * The values are never read; the map serves as a set. Its weak keys let an unreferenced screen
     * drop out without unregistering.
     */
    private final Map<Object, Boolean> listeners = Collections.synchronizedMap(new WeakHashMap<>());

    private BusProvider() {
    }

    public void register(Object listener) {
        listeners.put(listener, Boolean.TRUE);
    }

    public void postPermissionResult(int resultCode) {
        ArrayList<Object> targets;
        // Iterating a synchronizedMap's key set requires holding the map's lock. Copying under the
        // lock lets the callbacks run unlocked, so a listener may register during delivery without
        // a ConcurrentModificationException.
        synchronized (listeners) {
            targets = new ArrayList<>(listeners.keySet());
        }
        for (Object target : targets) {
            if (target instanceof Activity && (((Activity) target).isFinishing() || ((Activity) target).isDestroyed())) {
                continue;
            }
            // Registered objects that do not implement the interface are skipped without notice.
            if (target instanceof LocationPermissionListener) {
                ((LocationPermissionListener) target).onLocationPermissionResult(resultCode);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public BusProvider getInstance() {
            return INSTANCE;
        }
    }
}
