/*
 * Maps the process lifecycle's ON_START and ON_STOP events onto SessionTracker's startSession and
 * endSession.
 */
package com.pribelix.android.sdk;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.session.SessionTracker;

/**
 * Follows the whole app's process lifecycle: a session starts when the app comes to the
 * foreground and ends when it leaves it.
 */
public class OLProcessLifecycleObserver implements LifecycleObserver {

    /**
     * Must be set through LifecycleObserverInjector before the first lifecycle event; neither
     * callback checks it for null.
     */
    SessionTracker sessionTracker;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        sessionTracker.startSession();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        sessionTracker.endSession();
    }
}
