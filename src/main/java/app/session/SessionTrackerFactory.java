/*
 * Dagger factory that builds a new SessionTracker on each get() from seven providers: context,
 * storage, REST client, config manager, body builder, device registrar and URL builder. Every
 * tracker registers itself as SessionTracker's static instance in its constructor, so each get()
 * changes what SessionTracker.getInstance returns.
 */
package app.session;

import android.content.Context;

import app.config.ConfigManager;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;
import app.token.DeviceRegistrar;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionTrackerFactory implements Factory {

    private final Provider contextProvider;
    private final Provider storageProvider;
    private final Provider restClientProvider;
    private final Provider configManagerProvider;
    private final Provider bodyBuilderProvider;
    private final Provider deviceRegistrarProvider;
    private final Provider urlBuilderProvider;

    public SessionTrackerFactory(Provider contextProvider, Provider storageProvider, Provider restClientProvider, Provider configManagerProvider,
                                 Provider bodyBuilderProvider, Provider deviceRegistrarProvider, Provider urlBuilderProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.restClientProvider = restClientProvider;
        this.configManagerProvider = configManagerProvider;
        this.bodyBuilderProvider = bodyBuilderProvider;
        this.deviceRegistrarProvider = deviceRegistrarProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static SessionTrackerFactory create(Provider contextProvider, Provider storageProvider, Provider restClientProvider, Provider configManagerProvider,
                                               Provider bodyBuilderProvider, Provider deviceRegistrarProvider, Provider urlBuilderProvider) {
        return new SessionTrackerFactory(contextProvider, storageProvider, restClientProvider, configManagerProvider,
                bodyBuilderProvider, deviceRegistrarProvider, urlBuilderProvider);
    }

    @Override
    public SessionTracker get() {
        // The providers are raw, so each value is cast to the constructor's parameter type, and a
        // provider of the wrong type fails here with a ClassCastException. The argument order
        // follows the SessionTracker constructor.
        return new SessionTracker((Context) contextProvider.get(), (LocalStorage) storageProvider.get(),
                (RestClient) restClientProvider.get(), (ConfigManager) configManagerProvider.get(),
                (RequestBodyBuilder) bodyBuilderProvider.get(), (DeviceRegistrar) deviceRegistrarProvider.get(),
                (UrlBuilder) urlBuilderProvider.get());
    }
}
