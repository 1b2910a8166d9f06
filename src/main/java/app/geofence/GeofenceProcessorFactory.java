/*
 * Dependency factory for GeofenceProcessor: each get() asks the four providers for the store,
 * database, location tracker and registrar and passes them to a new processor in that constructor
 * order.
 */
package app.geofence;


import dagger.internal.Factory;
import javax.inject.Provider;

public final class GeofenceProcessorFactory implements Factory {

    private final Provider storeProvider;
    private final Provider databaseProvider;
    private final Provider trackerProvider;
    private final Provider registrarProvider;

    public GeofenceProcessorFactory(Provider storeProvider, Provider databaseProvider, Provider trackerProvider, Provider registrarProvider) {
        this.storeProvider = storeProvider;
        this.databaseProvider = databaseProvider;
        this.trackerProvider = trackerProvider;
        this.registrarProvider = registrarProvider;
    }

    public static GeofenceProcessorFactory create(Provider storeProvider, Provider databaseProvider, Provider trackerProvider, Provider registrarProvider) {
        return new GeofenceProcessorFactory(storeProvider, databaseProvider, trackerProvider, registrarProvider);
    }

    /**
     * Each raw provider's value is cast, so a provider bound to the wrong type throws
     * ClassCastException here rather than at construction.
     */
    @Override
    public GeofenceProcessor get() {
        return new GeofenceProcessor((GeofenceStore) storeProvider.get(), (GeofenceDatabase) databaseProvider.get(), (LocationTracker) trackerProvider.get(), (GeofenceRegistrar) registrarProvider.get());
    }
}
