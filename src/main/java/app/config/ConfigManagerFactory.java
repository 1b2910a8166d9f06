/*
 * Builds a new ConfigManager on every get, pulling each dependency from its Provider at that
 * moment, so nothing is cached here. The raw providers are cast to the constructor's types, and a
 * provider that yields the wrong type fails with ClassCastException at get.
 */
package app.config;

import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ConfigManagerFactory implements Factory {

    private final Provider storageProvider;
    private final Provider restClientProvider;
    private final Provider bodyBuilderProvider;
    private final Provider urlBuilderProvider;

    public ConfigManagerFactory(Provider storageProvider, Provider restClientProvider, Provider bodyBuilderProvider, Provider urlBuilderProvider) {
        this.storageProvider = storageProvider;
        this.restClientProvider = restClientProvider;
        this.bodyBuilderProvider = bodyBuilderProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    /**
     * Static creation method; the providers must come in constructor order: storage, rest client,
     * body builder, URL builder.
     */
    public static ConfigManagerFactory create(Provider storageProvider, Provider restClientProvider, Provider bodyBuilderProvider, Provider urlBuilderProvider) {
        return new ConfigManagerFactory(storageProvider, restClientProvider, bodyBuilderProvider, urlBuilderProvider);
    }

    @Override
    public ConfigManager get() {
        return new ConfigManager((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(),
                (RequestBodyBuilder) bodyBuilderProvider.get(), (UrlBuilder) urlBuilderProvider.get());
    }
}
