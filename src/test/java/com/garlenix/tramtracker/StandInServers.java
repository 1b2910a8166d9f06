/*
 * Owns the running TramWebService for one test or start, turns its startup IOException into an
 * unchecked failure so that setUp and try-with-resources callers need no checked handling, and
 * closes it through AutoCloseable.
 */
package com.garlenix.tramtracker;

import java.io.IOException;

import tramserver.TramWebService;

/**
 * Starts the stand-in servers from stubs/ on 127.0.0.1 for the start command and the tests, and stops them.
 */
public final class StandInServers implements AutoCloseable {
    private final TramWebService tramWebService;

    private StandInServers(TramWebService tramWebService) {
        this.tramWebService = tramWebService;
    }

    public static StandInServers start() {
        try {
            return new StandInServers(TramWebService.start());
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    /** The stand-in tram web service (stubs/tramserver). */
    public TramWebService tramWebService() {
        return tramWebService;
    }

    @Override
    public void close() {
        tramWebService.close();
    }
}
