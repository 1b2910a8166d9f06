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

/**
 * Builds a new LocalNotifier on every get(), reading each dependency from its provider at that
 * moment; nothing is cached.
 */
public final class LocalNotifierProvider implements Factory {

    private final Provider contextProvider;
    private final Provider configProvider;
    private final Provider imageLoaderProvider;
    private final Provider notificationManagerProvider;
    private final Provider pendingIntentFactoryProvider;
    private final Provider activityInfoProvider;
    private final Provider dataProviderProvider;

    public LocalNotifierProvider(
            Provider contextProvider,
            Provider configProvider,
            Provider imageLoaderProvider,
            Provider notificationManagerProvider,
            Provider pendingIntentFactoryProvider,
            Provider activityInfoProvider,
            Provider dataProviderProvider
    ) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.imageLoaderProvider = imageLoaderProvider;
        this.notificationManagerProvider = notificationManagerProvider;
        this.pendingIntentFactoryProvider = pendingIntentFactoryProvider;
        this.activityInfoProvider = activityInfoProvider;
        this.dataProviderProvider = dataProviderProvider;
    }

    /**
     * Arguments must keep the constructor's order. All seven are Provider, so swapping activity info
     * and data provider still compiles but fails at get().
     */
    public static LocalNotifierProvider create(
            Provider contextProvider,
            Provider configProvider,
            Provider imageLoaderProvider,
            Provider notificationManagerProvider,
            Provider pendingIntentFactoryProvider,
            Provider appInfoProvider,
            Provider dataProviderProvider
    ) {
        return new LocalNotifierProvider(
                contextProvider, configProvider, imageLoaderProvider, notificationManagerProvider, pendingIntentFactoryProvider, appInfoProvider, dataProviderProvider
        );
    }

    /**
     * Builds directly from resolved values, with no providers involved.
     */
    public static LocalNotifier createNotifier(
            Context context,
            LocalStorage config,
            RestClient imageLoader,
            NotificationManager notificationManager,
            Clock pendingIntentFactory,
            SdkOptions activityInfo,
            AppInfo dataProvider
    ) {
        return new LocalNotifier(context, config, imageLoader, notificationManager, pendingIntentFactory, activityInfo, dataProvider);
    }

    @Override
    public LocalNotifier get() {
        // A provider yielding the wrong type throws ClassCastException here, not at construction.
        // Null values pass through; LocalNotifier checks only the NotificationManager for null.
        return createNotifier(
                (Context) contextProvider.get(),
                (LocalStorage) configProvider.get(),
                (RestClient) imageLoaderProvider.get(),
                (NotificationManager) notificationManagerProvider.get(),
                (Clock) pendingIntentFactoryProvider.get(),
                (SdkOptions) activityInfoProvider.get(),
                (AppInfo) dataProviderProvider.get()
        );
    }
}
