/*
 * Dependency factory that builds a new GeofenceStore from the Context and GeofenceDatabase its
 * providers return on each get(); the raw values are cast, so a wrong binding fails there.
 */
package app.geofence;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GeofenceStoreFactory implements Factory {

    private final Provider contextProvider;
    private final Provider databaseProvider;

    public GeofenceStoreFactory(Provider contextProvider, Provider databaseProvider) {
        this.contextProvider = contextProvider;
        this.databaseProvider = databaseProvider;
    }

    public static GeofenceStoreFactory create(Provider contextProvider, Provider databaseProvider) {
        return new GeofenceStoreFactory(contextProvider, databaseProvider);
    }

    @Override
    public GeofenceStore get() {
        return new GeofenceStore((Context) contextProvider.get(), (GeofenceDatabase) databaseProvider.get());
    }
}
