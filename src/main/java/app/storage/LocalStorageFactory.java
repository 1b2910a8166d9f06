/*
 * Dagger factory that opens a new LocalStorage over the provided Context on each get(); each store
 * it opens replaces LocalStorage's shared instance.
 */
package app.storage;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class LocalStorageFactory implements Factory {

    private final Provider contextProvider;

    public LocalStorageFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static LocalStorageFactory create(Provider contextProvider) {
        return new LocalStorageFactory(contextProvider);
    }

    @Override
    public LocalStorage get() {
        return new LocalStorage((Context) contextProvider.get());
    }
}
