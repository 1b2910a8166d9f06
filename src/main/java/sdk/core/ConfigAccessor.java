package sdk.core;

import app.storage.LocalStorage;

/**
 * Static helper that lets code outside AppLifecycleCallbacks assign its appContext field.
 */
public abstract class ConfigAccessor {

    /**
     * Stores the value as given with no null check. A null obj throws NullPointerException.
     */
    public static void setAppContext(AppLifecycleCallbacks obj, LocalStorage value) {
        obj.appContext = value;
    }

}
