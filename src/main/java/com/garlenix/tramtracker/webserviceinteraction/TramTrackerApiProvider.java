package com.garlenix.tramtracker.webserviceinteraction;

/**
 * Hands out one shared WebServiceClient, creating it on the first call and returning that same
 * object afterwards.
 */
public abstract class TramTrackerApiProvider {
    private static WebServiceClient instance = null;

    public static WebServiceClient getInstance() {
        if (instance == null) {
            instance = new WebServiceClient();
        }
        return instance;
    }

}
