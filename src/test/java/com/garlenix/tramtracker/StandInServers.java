package com.garlenix.tramtracker;

import java.io.IOException;

import sdkserver.SdkBackendServer;
import tramserver.TramWebService;

/**
 * Starts the stand-in servers from stubs/ on 127.0.0.1 for the start command and the tests, and stops them.
 */
public final class StandInServers implements AutoCloseable {
    private final TramWebService tramWebService;

    private StandInServers(TramWebService tramWebService) {
        this.tramWebService = tramWebService;
    }

    /** Starts the tram web service, and the SDK backend once for this JVM (it is shared and stays up). */
    public static StandInServers start() {
        SdkBackendServer.startShared();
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
