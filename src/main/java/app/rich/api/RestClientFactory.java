package app.rich.api;

import C2.z_2;

/**
 * Factory for creating a RestClient dependency
 *
 */
public final class RestClientFactory implements f2.b_2 {
    private final g2.a_2 clientProvider;

    public RestClientFactory(g2.a_2 clientProvider) {
        this.clientProvider = clientProvider;
    }

    @Override
    public RestClient get() {
        // Every get fetches a client from the provider and wraps it in a new RestClient.
        return newRestClient((z_2)clientProvider.get());
    }

    public static RestClientFactory create(g2.a_2 clientProvider) {
        return new RestClientFactory(clientProvider);
    }

    public static RestClient newRestClient(z_2 client) {
        return new RestClient(client);
    }
}
