/*
 * A single-method listener. Its argument is a boxed Boolean, which the type allows to be null.
 */
package callbacks;

/**
 * Told on the main thread when the update check has finished, with whether updates are available.
 */
public interface Callback {
    void onCheckComplete(Boolean updateAvailable);
}
