/*
 * A one-method contract through which callers hand over a tracked event.
 */
package tracking;

/**
 * Sends one tracked event (name or action, value or label, metadata) to the SDK's server.
 */
public interface EventTracker {

    void track(String name, String value, String metadata);
}
