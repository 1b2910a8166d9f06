package sdk.core;

import app.storage.LocalStorage;

/**
 * Static helper that lets code outside AppLifecycleCallbacks assign its storage field.
 */
public abstract class ConfigAccessor {

    /**
     * Stores the value as given with no null check. A null instance throws NullPointerException.
     */
    public static void setStorage(AppLifecycleCallbacks instance, LocalStorage value) {
        instance.storage = value;
    }

}
