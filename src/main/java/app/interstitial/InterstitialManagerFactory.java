/*
 * Dagger-style factory that builds an InterstitialManager from four providers. create wraps the
 * providers, and each get() call pulls a fresh value from each provider and passes them, in
 * constructor order, to newInterstitialManager.
 */
package app.interstitial;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.storage.LocalStorage;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;

public final class InterstitialManagerFactory implements Factory {

    /**
     * The providers are raw types, so get() must cast each value. A provider that returns the
     * wrong type fails there with a ClassCastException.
     */
    private final Provider storageProvider;
    private final Provider clientProvider;
    private final Provider payloadProvider;
    private final Provider urlBuilderProvider;

    public InterstitialManagerFactory(Provider storageProvider, Provider clientProvider, Provider payloadProvider, Provider urlBuilderProvider) {
        this.storageProvider = storageProvider;
        this.clientProvider = clientProvider;
        this.payloadProvider = payloadProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static InterstitialManagerFactory create(Provider storageProvider, Provider clientProvider, Provider payloadProvider, Provider urlBuilderProvider) {
        return new InterstitialManagerFactory(storageProvider, clientProvider, payloadProvider, urlBuilderProvider);
    }

    /**
     * Static so the manager can be built directly from already resolved dependencies, bypassing
     * the providers.
     */
    public static InterstitialManager newInterstitialManager(LocalStorage storage, RestClient client, RequestBodyBuilder requestBodyBuilder, UrlBuilder urlBuilder) {
        return new InterstitialManager(storage, client, requestBodyBuilder, urlBuilder);
    }


    @Override
    public InterstitialManager get() {
        // Builds a new manager on every call; whether it is reused depends on the caller.
        return newInterstitialManager((LocalStorage)this.storageProvider.get(),
                                        (RestClient)this.clientProvider.get(),
                                            (RequestBodyBuilder)this.payloadProvider.get(),
                                                (UrlBuilder)this.urlBuilderProvider.get());
    }

}
