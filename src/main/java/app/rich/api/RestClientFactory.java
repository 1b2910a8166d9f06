/*
 * Supplies RestClient instances for dependency injection: each get call takes an OkHttpClient from
 * the provider and wraps it in a new RestClient through newRestClient.
 */
package app.rich.api;

import dagger.internal.Factory;
import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Factory for creating a RestClient dependency
 *
 */
public final class RestClientFactory implements Factory {
    private final Provider clientProvider;

    public RestClientFactory(Provider clientProvider) {
        this.clientProvider = clientProvider;
    }

    @Override
    public RestClient get() {
        // The provider must yield an OkHttpClient; anything else throws ClassCastException.
        return newRestClient((OkHttpClient)clientProvider.get());
    }

    public static RestClientFactory create(Provider clientProvider) {
        return new RestClientFactory(clientProvider);
    }

    public static RestClient newRestClient(OkHttpClient client) {
        return new RestClient(client);
    }
}
