/*
 * Replaces the manifest's Application in tests so each test's onCreate starts from a fresh Koin
 * context.
 */
package com.garlenix.tramtracker.ui;

import org.koin.core.context.GlobalContextExtKt;

/**
 * The manifest's MainApplication as Robolectric runs it: Robolectric finds this class by its name
 * ("Test" + the manifest's Application) and creates it, once for every test of a run, in one
 * process whose statics survive between tests. Koin keeps one global context per process, which
 * MainApplication.onCreate starts, so the one of the previous test is stopped first.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        // Must run before super.onCreate, which starts Koin again; starting Koin while the
        // previous test's context is alive throws.
        GlobalContextExtKt.stopKoin();
        super.onCreate();
    }
}
