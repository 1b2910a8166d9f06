package app.notify;

import android.app.NotificationManager;
import android.content.Context;

import app.config.AppContext;
import app.platform.AppInfo;
import app.platform.PendingIntentFactory;
import app.rich.api.RestClient;
import f2.b_2;
import g2.a_2;
import sdk.core.SdkOptions;

/**
 * Builds a new LocalNotifier on every get(), reading each dependency from its provider at that
 * moment; nothing is cached.
 */
public final class LocalNotifierProvider implements b_2 {

    private final a_2 contextProvider;
    private final a_2 configProvider;
    private final a_2 imageLoaderProvider;
    private final a_2 notificationManagerProvider;
    private final a_2 pendingIntentFactoryProvider;
    private final a_2 activityInfoProvider;
    private final a_2 dataProviderProvider;

    public LocalNotifierProvider(
            a_2 contextProvider,
            a_2 configProvider,
            a_2 imageLoaderProvider,
            a_2 notificationManagerProvider,
            a_2 pendingIntentFactoryProvider,
            a_2 activityInfoProvider,
            a_2 dataProviderProvider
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
     * Arguments must keep the constructor's order. All seven are a_2, so swapping activity info
     * and data provider still compiles but fails at get().
     */
    public static LocalNotifierProvider create(
            a_2 contextProvider,
            a_2 configProvider,
            a_2 imageLoaderProvider,
            a_2 notificationManagerProvider,
            a_2 pendingIntentFactoryProvider,
            a_2 appInfoProvider,
            a_2 dataProviderProvider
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
            AppContext config,
            RestClient imageLoader,
            NotificationManager notificationManager,
            PendingIntentFactory pendingIntentFactory,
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
                (AppContext) configProvider.get(),
                (RestClient) imageLoaderProvider.get(),
                (NotificationManager) notificationManagerProvider.get(),
                (PendingIntentFactory) pendingIntentFactoryProvider.get(),
                (SdkOptions) activityInfoProvider.get(),
                (AppInfo) dataProviderProvider.get()
        );
    }
}
