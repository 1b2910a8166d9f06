/*
 * Dagger factory that builds a new InboxStore on each get() from a Context and the LocalStorage,
 * both drawn from their providers at that moment.
 */
package app.message;

import android.content.Context;

import app.data.InboxStore;
import app.storage.LocalStorage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MessageStoreFactory implements Factory {

    private final Provider contextProvider;
    private final Provider storageProvider;

    public MessageStoreFactory(Provider contextProvider, Provider storageProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
    }

    public static MessageStoreFactory create(Provider contextProvider, Provider storageProvider) {
        return new MessageStoreFactory(contextProvider, storageProvider);
    }

    @Override
    public InboxStore get() {
        // Context comes first, then the store, in the order of InboxStore's constructor.
        return new InboxStore((Context) contextProvider.get(), (LocalStorage) storageProvider.get());
    }
}
