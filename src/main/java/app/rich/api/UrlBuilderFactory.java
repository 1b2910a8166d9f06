package app.rich.api;

/**
 * Creates URL builders
 *
 */
public final class UrlBuilderFactory implements f2.b_2 {
    private final g2.a_2 serverUrlsProvider;

    public UrlBuilderFactory(g2.a_2 serverUrlsProvider) {
        this.serverUrlsProvider = serverUrlsProvider;
    }

    @Override
    public UrlBuilder get() {
        // Each get builds a new UrlBuilder. The provider must yield a ServerUrls, or the cast
        // throws.
        return createUrlBuilder((ServerUrls)serverUrlsProvider.get());
    }

    public static UrlBuilderFactory create(g2.a_2 serverUrlsProvider) {
        return new UrlBuilderFactory(serverUrlsProvider);
    }

    public static UrlBuilder createUrlBuilder(ServerUrls serverUrls) {
        return new UrlBuilder(serverUrls);
    }
}
