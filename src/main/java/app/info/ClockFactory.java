/*
 * Dagger factory with no dependencies; every get() returns a fresh Clock.
 */
package app.info;

import dagger.internal.Factory;

public final class ClockFactory implements Factory {

    public static ClockFactory create() {
        return new ClockFactory();
    }

    @Override
    public Clock get() {
        return new Clock();
    }
}
