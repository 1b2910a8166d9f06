/*
 * Dagger factory that builds a new LocalNotifier each time get is called. It holds seven
 * providers, resolves each one and passes the results to createNotifier. createNotifier is also
 * usable directly, without providers.
 */
package app.notify;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.app.NotificationManager;
import android.content.Context;

import app.info.AppInfo;
import app.info.Clock;
import app.storage.LocalStorage;
import app.rich.api.RestClient;
import sdk.core.SdkOptions;

public final class LocalNotifierProvider implements Factory {

    /**
     * Providers are raw types, so their element types are checked only by the casts in get.
     */
    private final Provider contextProvider;
    private final Provider storageProvider;
    private final Provider imageLoaderProvider;
    private final Provider notificationManagerProvider;
    private final Provider pendingIntentFactoryProvider;
    private final Provider optionsProvider;
    private final Provider appInfoProvider;

    public LocalNotifierProvider(
            Provider contextProvider,
            Provider storageProvider,
            Provider imageLoaderProvider,
            Provider notificationManagerProvider,
            Provider pendingIntentFactoryProvider,
            Provider optionsProvider,
            Provider appInfoProvider
    ) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.notificationManagerProvider = notificationManagerProvider;
        this.pendingIntentFactoryProvider = pendingIntentFactoryProvider;
        this.optionsProvider = optionsProvider;
        this.appInfoProvider = appInfoProvider;
    }

    /**
     * Arguments must keep the constructor's order. All seven are Provider, so swapping options
     * and app info still compiles but fails at get().
     */
    public static LocalNotifierProvider create(
            Provider contextProvider,
            Provider storageProvider,
            Provider imageLoaderProvider,
            Provider notificationManagerProvider,
            Provider pendingIntentFactoryProvider,
            Provider optionsProvider,
            Provider appInfoProvider
    ) {
        return new LocalNotifierProvider(
                contextProvider, storageProvider, imageLoaderProvider, notificationManagerProvider, pendingIntentFactoryProvider, optionsProvider, appInfoProvider
        );
    }

    /**
     * Plain pass-through to the LocalNotifier constructor, with parameters in the same order.
     */
    public static LocalNotifier createNotifier(
            Context context,
            LocalStorage storage,
            RestClient imageLoader,
            NotificationManager notificationManager,
            Clock pendingIntentFactory,
            SdkOptions options,
            AppInfo appInfo
    ) {
        return new LocalNotifier(context, storage, imageLoader, notificationManager, pendingIntentFactory, options, appInfo);
    }

    @Override
    public LocalNotifier get() {
        // Calls every provider once per invocation; each cast follows constructor order, so a
        // provider yielding the wrong type throws ClassCastException here.
        return createNotifier(
                (Context) contextProvider.get(),
                (LocalStorage) storageProvider.get(),
                (RestClient) imageLoaderProvider.get(),
                (NotificationManager) notificationManagerProvider.get(),
                (Clock) pendingIntentFactoryProvider.get(),
                (SdkOptions) optionsProvider.get(),
                (AppInfo) appInfoProvider.get()
        );
    }
}
