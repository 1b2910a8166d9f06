/*
 * Dagger factory that builds an InboxServer from four providers: REST client, request body
 * builder, local storage and URL builder. Each get() pulls all four from their providers at that
 * moment and constructs a new server, so whether those dependencies are shared depends on the
 * providers, not on this class.
 */
package app.message;

import app.data.InboxServer;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MessageLoaderFactory implements Factory {

    private final Provider restClientProvider;
    private final Provider bodyBuilderProvider;
    private final Provider storageProvider;
    private final Provider urlBuilderProvider;

    public MessageLoaderFactory(Provider restClientProvider, Provider bodyBuilderProvider, Provider storageProvider, Provider urlBuilderProvider) {
        this.restClientProvider = restClientProvider;
        this.bodyBuilderProvider = bodyBuilderProvider;
        this.storageProvider = storageProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static MessageLoaderFactory create(Provider restClientProvider, Provider bodyBuilderProvider, Provider storageProvider, Provider urlBuilderProvider) {
        return new MessageLoaderFactory(restClientProvider, bodyBuilderProvider, storageProvider, urlBuilderProvider);
    }

    @Override
    public InboxServer get() {
        // The providers are raw, so each value is cast. The argument order must match the
        // InboxServer constructor: client, body builder, storage, URL builder.
        return new InboxServer((RestClient) restClientProvider.get(), (RequestBodyBuilder) bodyBuilderProvider.get(),
                (LocalStorage) storageProvider.get(), (UrlBuilder) urlBuilderProvider.get());
    }
}
