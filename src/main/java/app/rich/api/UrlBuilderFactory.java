/*
 * Supplies UrlBuilder instances for dependency injection, building a new one around the provider's
 * ServerUrls on each get call.
 */
package app.rich.api;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates URL builders
 *
 */
public final class UrlBuilderFactory implements Factory {
    private final Provider serverUrlsProvider;

    public UrlBuilderFactory(Provider serverUrlsProvider) {
        this.serverUrlsProvider = serverUrlsProvider;
    }

    @Override
    public UrlBuilder get() {
        // The cast requires the provider to yield a ServerUrls; anything else throws
        // ClassCastException.
        return createUrlBuilder((ServerUrls)serverUrlsProvider.get());
    }

    public static UrlBuilderFactory create(Provider serverUrlsProvider) {
        return new UrlBuilderFactory(serverUrlsProvider);
    }

    public static UrlBuilder createUrlBuilder(ServerUrls serverUrls) {
        return new UrlBuilder(serverUrls);
    }
}
