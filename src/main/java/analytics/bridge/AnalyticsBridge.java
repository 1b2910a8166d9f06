/*
 * Routes analytics events and listener registrations through default objects (Q0.c_2 and P0.f_2)
 * until onConnectorAvailable runs with a j1.b_2 whose get result is a K0.a_2, and then swaps in
 * new objects. The constructor passes a lambda calling onConnectorAvailable to
 * analyticsConnector.a. onConnectorAvailable registers a ForwardingAnalyticsListener under origin
 * "clx" or else "crash", replays the registrations queued so far into a new P0.d_2, and replaces
 * listener and eventSink under the lock on this. The lambdas from getEventSink and getListener
 * read the volatile fields on each call, so callers holding them follow the swap without being
 * handed new objects.
 */
package analytics.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Bridges together Firebase Analytics and Crashlytics.
 */
public class AnalyticsBridge {

    /**
     * Replaced once a registration succeeds; addListener checks whether it is still a Q0.c_2 to
     * decide whether to queue a registration for replay.
     */
    private volatile Q0.b_2 listener;
    private volatile P0.a_2 eventSink;
    private final j1.a_2 analyticsConnector;
    /**
     * Registrations made while listener is still a Q0.c_2; read and appended only while holding
     * the lock on this.
     */
    private final List pendingListeners;

    public AnalyticsBridge(j1.a_2 analyticsConnector) {
        this(analyticsConnector, new Q0.c_2(), new P0.f_2());
    }

    public AnalyticsBridge(j1.a_2 analyticsConnector, Q0.b_2 listener, P0.a_2 eventSink) {
        this.analyticsConnector = analyticsConnector;
        this.listener = listener;
        this.pendingListeners = new ArrayList();
        this.eventSink = eventSink;
        // Called last, after every field is set, so onConnectorAvailable finds initialised fields
        // whenever the callback runs.
        this.subscribeToConnector();
    }

    private void subscribeToConnector() {
        this.analyticsConnector.a(deferredAnalyticsBridge -> onConnectorAvailable(deferredAnalyticsBridge));
    }

    private void forwardEvent(String str, Bundle bundle) {
        eventSink.a(str, bundle);
    }

    private void addListener(Q0.a_2 registration) {
        synchronized (this) {
            // Remember listeners added before the connector is available
            if (listener instanceof Q0.c_2) {
                this.pendingListeners.add(registration);
            }

            listener.a(registration);
        }
    }

    private void onConnectorAvailable(j1.b_2 deferredAnalyticsBridge) {
        O0.f_2 log = O0.f_2.f();
        log.b("AnalyticsConnector now available.");
        K0.a_2 analyticsConnector = (K0.a_2) deferredAnalyticsBridge.get();
        P0.e_2 newEventSink = new P0.e_2(analyticsConnector);

        ForwardingAnalyticsListener forwardingListener = new ForwardingAnalyticsListener();
        K0.a_2.a_3 subscription = registerCrashlyticsListener(analyticsConnector, forwardingListener);

        // Null means both the "clx" and the "crash" registrations failed; listener and eventSink
        // then keep their default objects and nothing is replayed.
        if (subscription == null) {
            log = O0.f_2.f();
            log.k("Could not register Firebase Analytics listener; a listener is already registered.");
        } else {
            log = O0.f_2.f();
            log.b("Registered Firebase Analytics listener.");
            P0.d_2 newListener = new P0.d_2();
            P0.c_2 throttledEventSink = new P0.c_2(newEventSink,
                500,
                TimeUnit.MILLISECONDS
            );

            // Replaying and swapping under the same lock as addListener means a registration lands
            // either in pendingListeners before this block, and is replayed, or in newListener
            // after it; none is lost between the two.
            synchronized (this) {
                // Replay the listeners registered before the connector became available
                Iterator iterator = this.pendingListeners.iterator();

                while (iterator.hasNext()) {
                    Q0.a_2 pastListener = (Q0.a_2) iterator.next();
                    newListener.a(pastListener);
                }

                forwardingListener.setDefaultListener(newListener);
                forwardingListener.setCrashlyticsListener(throttledEventSink);
                this.listener = newListener;
                this.eventSink = throttledEventSink;
            }

        }
    }

    private static K0.a_2.a_3 registerCrashlyticsListener(K0.a_2 analyticsConnector, ForwardingAnalyticsListener listener) {
        K0.a_2.a_3 listenerManager = analyticsConnector.a("clx", listener);
        if (listenerManager == null) {
            O0.f_2 log = O0.f_2.f();
            log.b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            listenerManager = analyticsConnector.a("crash", listener);
            if (listenerManager != null) {
                log = O0.f_2.f();
                log.k("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return listenerManager;
    }

    public P0.a_2 getEventSink() {
        return (str, bundle) -> forwardEvent(str, bundle);
    }

    public Q0.b_2 getListener() {
        return registration -> addListener(registration);
    }
}
