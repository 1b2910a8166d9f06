/*
 * Dependency factory that builds a new LocationTracker from the context, store, clock and fused
 * location client its providers return; get() resolves all four every time.
 */
package app.geofence;

import android.content.Context;
import app.info.Clock;
import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class LocationTrackerFactory implements Factory {

    private final Provider contextProvider;
    private final Provider storeProvider;
    private final Provider clockProvider;
    private final Provider clientProvider;

    public LocationTrackerFactory(Provider contextProvider, Provider storeProvider, Provider clockProvider, Provider clientProvider) {
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.clockProvider = clockProvider;
        this.clientProvider = clientProvider;
    }

    public static LocationTrackerFactory create(Provider contextProvider, Provider storeProvider, Provider clockProvider, Provider clientProvider) {
        return new LocationTrackerFactory(contextProvider, storeProvider, clockProvider, clientProvider);
    }

    /**
     * If the client provider returns null, the tracker accepts it and then always reports no
     * location. Wrong bindings fail here with ClassCastException.
     */
    @Override
    public LocationTracker get() {
        return new LocationTracker((Context) contextProvider.get(), (GeofenceStore) storeProvider.get(), (Clock) clockProvider.get(), (FusedLocationProviderClient) clientProvider.get());
    }
}
