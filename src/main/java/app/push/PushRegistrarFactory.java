/*
 * Dagger factory that builds a new PushRegistrar on each get(), pulling the Context, LocalStorage,
 * RestClient and UrlBuilder from their providers at that time. The providers are raw, so each
 * value is cast to the type the constructor expects. A provider that returns another type fails
 * with a ClassCastException at get(), not when the factory is built.
 */
package app.push;

import android.content.Context;

import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PushRegistrarFactory implements Factory {

    private final Provider contextProvider;
    private final Provider storageProvider;
    private final Provider restClientProvider;
    private final Provider urlBuilderProvider;

    public PushRegistrarFactory(Provider contextProvider, Provider storageProvider, Provider restClientProvider, Provider urlBuilderProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.restClientProvider = restClientProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static PushRegistrarFactory create(Provider contextProvider, Provider storageProvider, Provider restClientProvider, Provider urlBuilderProvider) {
        return new PushRegistrarFactory(contextProvider, storageProvider, restClientProvider, urlBuilderProvider);
    }

    @Override
    public PushRegistrar get() {
        // The arguments keep the factory's own parameter order: context, storage, client, URL
        // builder.
        return new PushRegistrar((Context) contextProvider.get(), (LocalStorage) storageProvider.get(),
                (RestClient) restClientProvider.get(), (UrlBuilder) urlBuilderProvider.get());
    }
}
