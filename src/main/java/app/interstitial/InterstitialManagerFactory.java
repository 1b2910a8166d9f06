package app.interstitial;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.storage.LocalStorage;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;

public final class InterstitialManagerFactory implements Factory {

    private final Provider appInfoProvider;
    private final Provider clientProvider;
    private final Provider payloadProvider;
    private final Provider urlBuilderProvider;

    public InterstitialManagerFactory(Provider appInfoProvider, Provider clientProvider, Provider payloadProvider, Provider urlBuilderProvider) {
        this.appInfoProvider = appInfoProvider;
        this.clientProvider = clientProvider;
        this.payloadProvider = payloadProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static InterstitialManagerFactory create(Provider appInfoProvider, Provider clientProvider, Provider payloadProvider, Provider urlBuilderProvider) {
        return new InterstitialManagerFactory(appInfoProvider, clientProvider, payloadProvider, urlBuilderProvider);
    }

    public static InterstitialManager newInterstitialManager(LocalStorage appInfo, RestClient client, RequestBodyBuilder payloadBuilder, UrlBuilder urlBuilder) {
        return new InterstitialManager(appInfo, client, payloadBuilder, urlBuilder);
    }


    @Override
    public InterstitialManager get() {
        return newInterstitialManager((LocalStorage)this.appInfoProvider.get(),
                                        (RestClient)this.clientProvider.get(),
                                            (RequestBodyBuilder)this.payloadProvider.get(),
                                                (UrlBuilder)this.urlBuilderProvider.get());
    }

}
