/*
 * Fills OLProcessLifecycleObserver's package-private sessionTracker field, which both of its
 * callbacks dereference.
 */
package com.pribelix.android.sdk;

import app.session.SessionTracker;

public abstract class LifecycleObserverInjector {

    public static void injectSessionTracker(OLProcessLifecycleObserver observer, SessionTracker sessionTracker) {
        observer.sessionTracker = sessionTracker;
    }
}
