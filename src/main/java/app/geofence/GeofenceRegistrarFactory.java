/*
 * Dependency factory that builds a new GeofenceRegistrar from the Context and Clock its two
 * providers return on each get(); the raw values are cast, so a wrong binding fails there.
 */
package app.geofence;

import android.content.Context;
import app.info.Clock;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GeofenceRegistrarFactory implements Factory {

    private final Provider contextProvider;
    private final Provider clockProvider;

    public GeofenceRegistrarFactory(Provider contextProvider, Provider clockProvider) {
        this.contextProvider = contextProvider;
        this.clockProvider = clockProvider;
    }

    public static GeofenceRegistrarFactory create(Provider contextProvider, Provider clockProvider) {
        return new GeofenceRegistrarFactory(contextProvider, clockProvider);
    }

    @Override
    public GeofenceRegistrar get() {
        return new GeofenceRegistrar((Context) contextProvider.get(), (Clock) clockProvider.get());
    }
}
