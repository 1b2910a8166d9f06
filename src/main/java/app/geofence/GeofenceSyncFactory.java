/*
 * Dependency factory for GeofenceSync: each get() resolves all six providers, casts their raw
 * values to the constructor types and builds a new sync object in constructor order. Nothing is
 * cached between calls.
 */
package app.geofence;

import app.push.PushRegistrar;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GeofenceSyncFactory implements Factory {

    private final Provider storageProvider;
    private final Provider restClientProvider;
    private final Provider storeProvider;
    private final Provider processorProvider;
    private final Provider pushRegistrarProvider;
    private final Provider urlBuilderProvider;

    public GeofenceSyncFactory(Provider storageProvider, Provider restClientProvider, Provider storeProvider, Provider processorProvider, Provider pushRegistrarProvider, Provider urlBuilderProvider) {
        this.storageProvider = storageProvider;
        this.restClientProvider = restClientProvider;
        this.storeProvider = storeProvider;
        this.processorProvider = processorProvider;
        this.pushRegistrarProvider = pushRegistrarProvider;
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static GeofenceSyncFactory create(Provider storageProvider, Provider restClientProvider, Provider storeProvider, Provider processorProvider, Provider pushRegistrarProvider, Provider urlBuilderProvider) {
        return new GeofenceSyncFactory(storageProvider, restClientProvider, storeProvider, processorProvider, pushRegistrarProvider, urlBuilderProvider);
    }

    /**
     * Whether the store and processor passed here are the same instances GeofenceRefreshWorker
     * gets depends on the providers, not on this factory. A provider of the wrong type throws
     * ClassCastException here.
     */
    @Override
    public GeofenceSync get() {
        return new GeofenceSync((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), (GeofenceStore) storeProvider.get(), (GeofenceProcessor) processorProvider.get(), (PushRegistrar) pushRegistrarProvider.get(), (UrlBuilder) urlBuilderProvider.get());
    }
}
