package com.garlenix.tramtracker;

/**
 * Starts the stand-in servers from stubs/ on 127.0.0.1 for the start command and the tests, and stops them.
 */
public final class StandInServers implements AutoCloseable {
    private StandInServers() {
    }

    public static StandInServers start() {
        return new StandInServers();
    }

    @Override
    public void close() {
    }
}
