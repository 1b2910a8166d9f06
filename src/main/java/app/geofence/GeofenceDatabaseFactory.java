/*
 * Dependency factory that builds a new GeofenceDatabase from the Context its provider returns on
 * each get() call; the raw Provider value is cast, so a provider of another type fails there.
 */
package app.geofence;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GeofenceDatabaseFactory implements Factory {

    private final Provider contextProvider;

    public GeofenceDatabaseFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static GeofenceDatabaseFactory create(Provider contextProvider) {
        return new GeofenceDatabaseFactory(contextProvider);
    }

    @Override
    public GeofenceDatabase get() {
        return new GeofenceDatabase((Context) contextProvider.get());
    }
}
