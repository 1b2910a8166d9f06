/*
 * Supplies RequestBodyBuilder instances for dependency injection: get takes a value from each of
 * its three providers on every call and passes them to newBuilder, which only calls the
 * constructor.
 */
package app.rich.api;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.storage.LocalStorage;

import app.info.AppInfo;
import app.info.DeviceInfo;

/**
 * Factory for creating request body builders
 *
 */
public final class RequestBodyBuilderFactory implements Factory {
    /**
     * The three providers are read in the order session, device, app on every get call; nothing is
     * cached here, so each call yields a new builder.
     */
    private final Provider sessionInfoProvider;
    private final Provider deviceInfoProvider;
    private final Provider appInfoProvider;

    public RequestBodyBuilderFactory(Provider sessionInfoProvider, Provider deviceInfoProvider, Provider appInfoProvider) {
        this.sessionInfoProvider = sessionInfoProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.appInfoProvider = appInfoProvider;
    }

    @Override
    public RequestBodyBuilder get() {
        // The casts require the providers to yield LocalStorage, DeviceInfo and AppInfo. Anything
        // else throws ClassCastException here.
        return newBuilder((LocalStorage)sessionInfoProvider.get(), (DeviceInfo)deviceInfoProvider.get(), (AppInfo)appInfoProvider.get());
    }

    /**
     * create and the constructor are interchangeable; create only wraps new.
     */
    public static RequestBodyBuilderFactory create(Provider sessionInfoProvider, Provider deviceInfoProvider, Provider appInfoProvider) {
        return new RequestBodyBuilderFactory(sessionInfoProvider, deviceInfoProvider, appInfoProvider);
    }

    public static RequestBodyBuilder newBuilder(LocalStorage sessionInfo, DeviceInfo deviceInfo, AppInfo appInfo) {
        return new RequestBodyBuilder(sessionInfo, deviceInfo, appInfo);
    }
}
