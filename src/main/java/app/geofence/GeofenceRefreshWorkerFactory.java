/*
 * Dependency factory for GeofenceRefreshWorker: get() resolves seven of its eight providers right
 * away and builds a new worker with them, in the constructor's order.
 */
package app.geofence;

import app.rich.api.RequestBodyBuilder;
import app.rich.api.RestClient;
import app.rich.api.UrlBuilder;
import app.storage.LocalStorage;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GeofenceRefreshWorkerFactory implements Factory {

    private final Provider storeProvider;
    private final Provider storageProvider;
    private final Provider restClientProvider;
    private final Provider processorProvider;
    private final Provider syncProvider;
    /**
     * Unlike the others, this provider is never resolved here; the worker receives it as it is and
     * asks for the notifier only when a notification is shown.
     */
    private final Provider localNotifierProvider;
    private final Provider urlBuilderProvider;
    private final Provider bodyBuilderProvider;

    public GeofenceRefreshWorkerFactory(Provider storeProvider, Provider storageProvider, Provider restClientProvider, Provider processorProvider, Provider syncProvider, Provider localNotifierProvider, Provider urlBuilderProvider, Provider bodyBuilderProvider) {
        this.storeProvider = storeProvider;
        this.storageProvider = storageProvider;
        this.restClientProvider = restClientProvider;
        this.processorProvider = processorProvider;
        this.syncProvider = syncProvider;
        this.localNotifierProvider = localNotifierProvider;
        this.urlBuilderProvider = urlBuilderProvider;
        this.bodyBuilderProvider = bodyBuilderProvider;
    }

    public static GeofenceRefreshWorkerFactory create(Provider storeProvider, Provider storageProvider, Provider restClientProvider, Provider processorProvider, Provider syncProvider, Provider localNotifierProvider, Provider urlBuilderProvider, Provider bodyBuilderProvider) {
        return new GeofenceRefreshWorkerFactory(storeProvider, storageProvider, restClientProvider, processorProvider, syncProvider, localNotifierProvider, urlBuilderProvider, bodyBuilderProvider);
    }

    /**
     * Each raw provider's value is cast to the parameter type, so a mismatched binding fails with
     * ClassCastException on get(). Whether the dependencies are new objects depends on the
     * providers, not on this factory.
     */
    @Override
    public GeofenceRefreshWorker get() {
        return new GeofenceRefreshWorker((GeofenceStore) storeProvider.get(), (LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), (GeofenceProcessor) processorProvider.get(), (GeofenceSync) syncProvider.get(), localNotifierProvider, (UrlBuilder) urlBuilderProvider.get(), (RequestBodyBuilder) bodyBuilderProvider.get());
    }
}
