/*
 * Adapts LocationModule's fused location client to a Dagger Factory. On every get() the enabled
 * flag and the context are read from their providers and passed to the static provide method,
 * which returns null when the flag is false. Nothing is cached here, and the component uses this
 * factory without DoubleCheck, so each get() repeats the lookup.
 */
package app.di;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

public final class FusedLocationProviderFactory implements Factory {

    private final Provider enabledProvider;

    private final Provider contextProvider;

    public FusedLocationProviderFactory(Provider enabledProvider,
            Provider contextProvider) {
        this.enabledProvider = enabledProvider;
        this.contextProvider = contextProvider;
    }

    public static FusedLocationProviderFactory create(Provider enabledProvider,
            Provider contextProvider) {
        return new FusedLocationProviderFactory(enabledProvider, contextProvider);
    }

    public static FusedLocationProviderClient provideFusedLocationClient(Boolean enabled, Context context) {
        return LocationModule.provideFusedLocationClient(enabled, context);
    }

    @Override
    public FusedLocationProviderClient get() {
        return provideFusedLocationClient((Boolean) enabledProvider.get(), (Context) contextProvider.get());
    }
}
