/*
 * Receives messages from the analytics connector and hands each named event to one of two P0.b_2
 * targets, chosen by the "_o" entry of its parameters. Both targets stay null, and events are
 * dropped, until AnalyticsBridge calls the two setters after registering this listener.
 */
package analytics.bridge;

import android.os.Bundle;

import java.util.Locale;

class ForwardingAnalyticsListener implements K0.a_2.b_2 {
    private P0.b_2 defaultListener;
    private P0.b_2 crashlyticsListener;

    ForwardingAnalyticsListener() {
    }

    /**
     * Receives analytics messages and forwards named events to the matching listener.
     */
    @Override
    public void a(int code, Bundle bundle) {
        O0.f_2 log = O0.f_2.f();
        log.i(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", new Object[]{code, bundle}));
        if (bundle == null) {
            // nothing to do
            return;
        }

        String eventName = bundle.getString("name");
        if (eventName == null) {
            // no event name, nothing to do
            return;
        }

        // A missing "params" bundle becomes an empty one, so the "_o" lookup returns null and the
        // event goes to defaultListener.
        Bundle params = bundle.getBundle("params");
        if (params == null) {
            // use empty bundle
            params = new Bundle();
        }

        this.dispatchEvent(eventName, params);
    }

    private void dispatchEvent(String eventName, Bundle params) {
        // Example: a bundle with name "purchase" and params {"_o": "clx"} goes to
        // crashlyticsListener; any other or absent origin goes to defaultListener.
        P0.b_2 destinationListener = "clx".equals(params.getString("_o"))
            ? this.crashlyticsListener
            : this.defaultListener;
        dispatch(destinationListener, eventName, params);
    }

    public void setDefaultListener(P0.b_2 eventListener) {
        this.defaultListener = eventListener;
    }

    public void setCrashlyticsListener(P0.b_2 eventListener) {
        this.crashlyticsListener = eventListener;
    }

    private static void dispatch(P0.b_2 destinationListener, String name, Bundle params) {
        if (destinationListener == null) {
            return;
        }

        destinationListener.b(name, params);
    }
}
