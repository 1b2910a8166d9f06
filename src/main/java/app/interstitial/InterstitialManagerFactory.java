package app.interstitial;

import core.AppContext;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import factory.Provider;
import provider.DependencyProvider;

public final class InterstitialManagerFactory implements Provider {

    private final DependencyProvider appInfoProvider;
    private final DependencyProvider clientProvider;
    private final DependencyProvider payloadProvider;
    private final DependencyProvider urlBuilderProvider;

    public InterstitialManagerFactory(DependencyProvider appInfoProvider, DependencyProvider clientProvider, DependencyProvider payloadProvider, DependencyProvider urlBuilderProvider) {
        this.appInfoProvider = appInfoProvider;
        this.clientProvider = clientProvider;
        this.payloadProvider = payloadProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static InterstitialManagerFactory create(DependencyProvider appInfoProvider, DependencyProvider clientProvider, DependencyProvider payloadProvider, DependencyProvider urlBuilderProvider) {
        return new InterstitialManagerFactory(appInfoProvider, clientProvider, payloadProvider, urlBuilderProvider);
    }

    public static InterstitialManager newInterstitialManager(AppContext appInfo, RestClient client, RequestBodyBuilder payloadBuilder, UrlBuilder urlBuilder) {
        return new InterstitialManager(appInfo, client, payloadBuilder, urlBuilder);
    }


    @Override
    public InterstitialManager get() {
        return newInterstitialManager((AppContext)this.appInfoProvider.get(),
                                        (RestClient)this.clientProvider.get(),
                                            (RequestBodyBuilder)this.payloadProvider.get(),
                                                (UrlBuilder)this.urlBuilderProvider.get());
    }

}
