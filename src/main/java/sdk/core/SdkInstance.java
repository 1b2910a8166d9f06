package sdk.core;

import android.app.Application;

import logging.Logger2;

import settings.KeyValidator;

import app.inbox.InboxManager;

/**
 * This is the public interface for the SDK singleton. Call init() and then getInstance()
 * to access this.
 */
public abstract class SdkInstance {

	/**
	 * Set only by init() and never cleared in this class. getInstance() throws until it is set.
	 */
	protected static SdkInstance instance;

	public abstract InboxManager getConfig();

	/**
	 * Track an event.
	 *
	 * @param name     The name of the event.
	 * @param value    A value for the event.
	 * @param metadata A free-text String field with extra data for the event.
	 */
	public abstract void track(
			String name,
			String value,
			String metadata
	);

	/**
	 * Singleton getter.
	 *
	 * @return The SdkInstance.
	 */
	public static synchronized SdkInstance getInstance() {
		if (instance == null) {
			throw new IllegalStateException(
					"Please initialise the PribeLix SDK with init() before getting the singleton."
			);
		}
		return instance;
	}

    /**
     * Initialiser using SdkOptions to provide extra config parameters.
     *
     * @param app           Your app's Android Application.
     * @param sdkOptions    SDK params to use when initialising.
     *
     * @return The instance of SdkInstance that you wish to access using getInstance().
     */
    public static SdkInstance init(Application app, SdkOptions sdkOptions) {
        // Checked again inside the lock so that two concurrent first calls build only one SdkImpl.
        // Once the instance is set, later calls skip every check and return the first instance,
        // ignoring their own arguments.
        if (instance == null) {
            synchronized (SdkInstance.class) {
                if (instance == null) {
                    Logger2.info("PribeLix: Initialising SDK with options...");
                    if (app == null) {
                        throw new IllegalArgumentException("Application cannot be null.");
                    }

                    if (sdkOptions == null) {
                        throw new IllegalArgumentException("Options cannot be null.");
                    }

                    // The key is validated before construction, so SdkImpl can store it without
                    // checking it again.
                    if (!KeyValidator.isValid(sdkOptions.appKey)) {
                        throw new IllegalArgumentException(
                            "App key was invalid - check log output for more details."
                        );
                    }

                    if (sdkOptions.notificationActivity == null) {
                        throw new IllegalArgumentException("Options.notificationActivity cannot " +
                            "be null.");
                    }

                    // Assigned only after all checks and the SdkImpl constructor succeed. If any
                    // of them throws, instance stays null and init() can be called again.
                    instance = new SdkImpl(app, sdkOptions);
                }
            }
        }
        return instance;
    }

}
