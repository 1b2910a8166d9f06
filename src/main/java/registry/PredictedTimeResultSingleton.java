/*
 * Static fields only, with no instance state. Each is volatile, so a write on the request thread
 * is seen on other threads, but separate fields are not updated together as one step.
 */
package registry;

import com.garlenix.tramtracker.objects.PredictedTimeResult;

/**
 * The latest My Tram prediction and the state of the request that fetched it, shared between the
 * web-service client and task that write it and the on-board screen and location tracker that
 * read it.
 */
public class PredictedTimeResultSingleton {
    // 0 when the last request got a response, 1 when it failed, 2 when there was no network.
    public static volatile int errorStatus = 0;
    // As the service reported them for the tram: its predictions are live, and it waits at the
    // end of its trip.
    public static volatile boolean isAvailable = true;
    public static volatile boolean isAtLayover = false;
    /**
     * Null until the first setResult, and callers must allow for that.
     */
    private static volatile PredictedTimeResult result;

    public static PredictedTimeResult getResult() {
        return result;
    }

    public static void setResult(PredictedTimeResult result) {
        PredictedTimeResultSingleton.result = result;
    }
}
