/*
 * Builds a new DeviceRegistrar on every get call. Each of its four dependencies is drawn from its
 * own javax.inject Provider at that moment. This is a Dagger factory. The providers are raw, so
 * get casts each value to the constructor's parameter type; a provider bound to the wrong type
 * fails with ClassCastException in get, not when the factory is made.
 */
package app.token;

import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceRegistrarFactory implements Factory {

    private final Provider storageProvider;
    private final Provider restClientProvider;
    private final Provider urlBuilderProvider;
    private final Provider bodyBuilderProvider;

    public DeviceRegistrarFactory(Provider storageProvider, Provider restClientProvider, Provider urlBuilderProvider, Provider bodyBuilderProvider) {
        this.storageProvider = storageProvider;
        this.restClientProvider = restClientProvider;
        this.urlBuilderProvider = urlBuilderProvider;
        this.bodyBuilderProvider = bodyBuilderProvider;
    }

    /**
     * create only wraps the constructor. Nothing is cached, so two get calls on one factory give
     * two separate registrars.
     */
    public static DeviceRegistrarFactory create(Provider storageProvider, Provider restClientProvider, Provider urlBuilderProvider, Provider bodyBuilderProvider) {
        return new DeviceRegistrarFactory(storageProvider, restClientProvider, urlBuilderProvider, bodyBuilderProvider);
    }

    @Override
    public DeviceRegistrar get() {
        return new DeviceRegistrar((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(),
                (UrlBuilder) urlBuilderProvider.get(), (RequestBodyBuilder) bodyBuilderProvider.get());
    }
}
