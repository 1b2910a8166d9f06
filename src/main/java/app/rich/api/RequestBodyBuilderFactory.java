package app.rich.api;

import session.AppContext;

import device.AppInfo;
import device.DeviceInfo;

/**
 * Factory for creating request body builders
 *
 */
public final class RequestBodyBuilderFactory implements f2.b_2 {
    /**
     * The providers are queried on every get, so each call builds a new RequestBodyBuilder.
     */
    private final g2.a_2 sessionInfoProvider;
    private final g2.a_2 deviceInfoProvider;
    private final g2.a_2 appInfoProvider;

    public RequestBodyBuilderFactory(g2.a_2 sessionInfoProvider, g2.a_2 deviceInfoProvider, g2.a_2 appInfoProvider) {
        this.sessionInfoProvider = sessionInfoProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.appInfoProvider = appInfoProvider;
    }

    @Override
    public RequestBodyBuilder get() {
        // The casts require the providers to yield AppContext, DeviceInfo and AppInfo. Anything
        // else throws ClassCastException here.
        return newBuilder((AppContext)sessionInfoProvider.get(), (DeviceInfo)deviceInfoProvider.get(), (AppInfo)appInfoProvider.get());
    }

    public static RequestBodyBuilderFactory create(g2.a_2 sessionInfoProvider, g2.a_2 deviceInfoProvider, g2.a_2 appInfoProvider) {
        return new RequestBodyBuilderFactory(sessionInfoProvider, deviceInfoProvider, appInfoProvider);
    }

    public static RequestBodyBuilder newBuilder(AppContext sessionInfo, DeviceInfo deviceInfo, AppInfo appInfo) {
        return new RequestBodyBuilder(sessionInfo, deviceInfo, appInfo);
    }
}
