package app.di;

import app.config.ConfigManager;
import app.config.ConfigManagerFactory;
import app.geofence.GeofenceDatabaseFactory;
import app.geofence.GeofenceProcessorFactory;
import app.geofence.GeofenceRefreshWorker;
import app.geofence.GeofenceRefreshWorkerFactory;
import app.geofence.GeofenceRegistrarFactory;
import app.geofence.GeofenceStore;
import app.geofence.GeofenceStoreFactory;
import app.geofence.GeofenceSyncFactory;
import app.geofence.LocationTrackerFactory;
import app.inbox.InboxManager;
import app.inbox.InboxManagerFactory;
import app.info.AppInfo;
import app.info.AppInfoFactory;
import app.info.Clock;
import app.info.ClockFactory;
import app.info.DeviceInfo;
import app.info.DeviceInfoFactory;
import app.interstitial.InterstitialManager;
import app.interstitial.InterstitialManagerFactory;
import app.message.MessageLoaderFactory;
import app.message.MessageStoreFactory;
import app.notifications.GeofenceJobInjector;
import app.notifications.GeofenceTransitionJob;
import app.notifications.LocalNotificationJob;
import app.notifications.LocalNotificationJobInjector;
import app.notify.LocalNotifier;
import app.notify.LocalNotifierFactory;
import app.push.PushRegistrar;
import app.push.PushRegistrarFactory;
import app.rich.api.RequestBodyBuilder;
import app.rich.api.RequestBodyBuilderFactory;
import app.rich.api.RestClient;
import app.rich.api.RestClientFactory;
import app.rich.api.ServerUrls;
import app.rich.api.UrlBuilder;
import app.rich.api.UrlBuilderFactory;
import app.scheduling.NotificationScheduler;
import app.session.SessionTracker;
import app.session.SessionTrackerFactory;
import app.storage.LocalStorage;
import app.storage.LocalStorageFactory;
import app.tags.TagManager;
import app.token.DeviceRegistrar;
import app.token.DeviceRegistrarFactory;

import sdk.core.SdkCore;
import sdk.core.SdkCoreInjector;
import sdk.core.SdkImpl;
import sdk.core.SdkImplInjector;
import sdk.core.SdkOptions;

import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.GeoBroadcastReceiverInjector;
import com.pribelix.android.sdk.LifecycleObserverInjector;
import com.pribelix.android.sdk.OLProcessLifecycleObserver;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshServiceInjector;
import com.pribelix.android.sdk.internal.notification.remote.MessagingServiceInjector;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService;

public abstract class DaggerSdkComponent {

    public static SdkInjector.Builder builder() {
        return new BuilderImpl();
    }

    /**
     * Each setter keeps the last value passed. build() hands all four fields to f2.d_2.a with
     * their class before anything is constructed.
     */
    private static final class BuilderImpl implements SdkInjector.Builder{
        private Context context;
        private SdkOptions options;
        private Boolean enabled;
        private ServerUrls serverUrls;

        @Override
        public SdkInjector build() {
            f2.d_2.a(context, Context.class);
            f2.d_2.a(options, SdkOptions.class);
            f2.d_2.a(enabled, Boolean.class);
            f2.d_2.a(serverUrls, ServerUrls.class);
            return new SdkComponentImpl(context, options, enabled, serverUrls);
        }

        @Override
        public BuilderImpl setContext(Context context) {
            this.context = (Context) f2.d_2.b(context);
            return this;
        }

        @Override
        public BuilderImpl setEnabled(Boolean enabled) {
            this.enabled = (Boolean) f2.d_2.b(enabled);
            return this;
        }

        @Override
        public BuilderImpl setConfig(SdkOptions options) {
            this.options = (SdkOptions) f2.d_2.b(options);
            return this;
        }

        @Override
        public BuilderImpl setSettings(ServerUrls serverUrls) {
            this.serverUrls = (ServerUrls) f2.d_2.b(serverUrls);
            return this;
        }
    }

    /**
     * Keeps the raw builder values for the helper methods below, and a provider graph for objects
     * obtained through providers.
     */
    private static final class SdkComponentImpl implements SdkInjector {
        private final Boolean enabled;
        private final ServerUrls serverUrls;
        private final Context context;
        private final SdkOptions options;
        private final SdkComponentImpl component = this;
        private g2.a_2 contextProvider;
        private g2.a_2 storageProvider;
        private g2.a_2 httpClientProvider;
        private g2.a_2 restClientProvider;
        private g2.a_2 deviceInfoProvider;
        private g2.a_2 appInfoProvider;
        private g2.a_2 requestBodyBuilderProvider;
        private g2.a_2 serverUrlsProvider;
        private g2.a_2 urlBuilderProvider;
        private g2.a_2 configManagerProvider;
        private g2.a_2 geofenceDatabaseProvider;
        private g2.a_2 geofenceStoreProvider;
        private g2.a_2 enabledProvider;
        private g2.a_2 fusedLocationClientProvider;
        private g2.a_2 locationTrackerProvider;
        private g2.a_2 geofenceRegistrarProvider;
        private g2.a_2 geofenceProcessorProvider;
        private g2.a_2 pushRegistrarProvider;
        private g2.a_2 geofenceSyncProvider;
        private g2.a_2 notificationManagerProvider;
        private g2.a_2 optionsProvider;
        private g2.a_2 localNotifierProvider;
        private g2.a_2 geofenceRefreshWorkerProvider;
        private g2.a_2 deviceRegistrarProvider;
        private g2.a_2 sessionTrackerProvider;
        private g2.a_2 jobManagerProvider;
        private g2.a_2 messageStoreProvider;
        private g2.a_2 messageLoaderProvider;
        private g2.a_2 interstitialManagerProvider;
        private g2.a_2 inboxManagerProvider;

        /**
         * The raw fields are set first, then initialize runs once, so the provider graph is fixed
         * for the component's lifetime.
         */
        private SdkComponentImpl(Context context, SdkOptions options, Boolean enabled, ServerUrls serverUrls) {

            this.enabled = enabled;
            this.serverUrls = serverUrls;
            this.context = context;
            this.options = options;
            initialize(context, options, enabled, serverUrls);
        }

        /**
         * Order matters. Each factory captures the provider references it is given at create time,
         * and an unassigned field is still null. Every provider must therefore be assigned above
         * any line that passes it on.
         */
        private void initialize(Context context, SdkOptions options, Boolean enabled, ServerUrls serverUrls) {
            // Raw values are wrapped with f2.c_2.a so they fit wherever a g2.a_2 is expected.
            this.contextProvider = f2.c_2.a(context);
            this.storageProvider = f2.a_2.b(LocalStorageFactory.create(contextProvider));
            // httpClientProvider takes its z_2 from SdkConfigFactory's shared instance.
            this.httpClientProvider = f2.a_2.b(SdkConfigFactory.getInstance());
            this.restClientProvider = f2.a_2.b(RestClientFactory.create(httpClientProvider));
            this.deviceInfoProvider = f2.a_2.b(DeviceInfoFactory.create(contextProvider));
            this.appInfoProvider = f2.a_2.b(AppInfoFactory.create(contextProvider));
            // Unlike storage, device info and app info, the request body builder factory is used
            // without f2.a_2.b.
            this.requestBodyBuilderProvider = RequestBodyBuilderFactory.create(storageProvider, deviceInfoProvider, appInfoProvider);
            this.serverUrlsProvider = f2.c_2.a(serverUrls);
            // A local keeps the same UrlBuilderFactory object for both the field and
            // ConfigManagerFactory. The same pattern appears below for the registrar, notifier,
            // device registrar and interstitial factories.
            UrlBuilderFactory urlBuilderFactory = UrlBuilderFactory.create(serverUrlsProvider);
            this.urlBuilderProvider = urlBuilderFactory;
            this.configManagerProvider = f2.a_2.b(ConfigManagerFactory.create(storageProvider, restClientProvider, requestBodyBuilderProvider, urlBuilderFactory));
            this.geofenceDatabaseProvider = f2.a_2.b(GeofenceDatabaseFactory.create(contextProvider));
            this.geofenceStoreProvider = f2.a_2.b(GeofenceStoreFactory.create(contextProvider, geofenceDatabaseProvider));
            this.enabledProvider = f2.c_2.a(enabled);
            // This provider reads the enabled flag, so LocationTrackerFactory may receive a null
            // client when location is disabled.
            this.fusedLocationClientProvider = FusedLocationProviderFactory.create(enabledProvider, contextProvider);
            // Each ClockFactory.create() here is a separate argument; no clock is shared through a
            // field.
            this.locationTrackerProvider = f2.a_2.b(LocationTrackerFactory.create(contextProvider, geofenceStoreProvider, ClockFactory.create(), fusedLocationClientProvider));
            GeofenceRegistrarFactory geofenceRegistrarFactory = GeofenceRegistrarFactory.create(contextProvider, ClockFactory.create());
            this.geofenceRegistrarProvider = geofenceRegistrarFactory;
            this.geofenceProcessorProvider = GeofenceProcessorFactory.create(geofenceStoreProvider, geofenceDatabaseProvider, locationTrackerProvider, geofenceRegistrarFactory);
            this.pushRegistrarProvider = f2.a_2.b(PushRegistrarFactory.create(contextProvider, storageProvider, restClientProvider, urlBuilderProvider));
            // Uses pushRegistrarProvider, so the push registrar line has to stay above this one.
            this.geofenceSyncProvider = GeofenceSyncFactory.create(storageProvider, restClientProvider, geofenceStoreProvider, geofenceProcessorProvider, pushRegistrarProvider, urlBuilderProvider);
            this.notificationManagerProvider = NotificationManagerFactory.create(contextProvider);
            this.optionsProvider = f2.c_2.a(options);
            LocalNotifierFactory localNotifierFactory = LocalNotifierFactory.create(contextProvider, storageProvider, restClientProvider, notificationManagerProvider,
                    ClockFactory.create(), optionsProvider, appInfoProvider);
            this.localNotifierProvider = localNotifierFactory;
            // The worker provider is built even when location is disabled;
            // optionalGeofenceRefreshWorker decides whether get() is called.
            this.geofenceRefreshWorkerProvider = GeofenceRefreshWorkerFactory.create(geofenceStoreProvider, storageProvider, restClientProvider, geofenceProcessorProvider,
                    geofenceSyncProvider, localNotifierFactory, urlBuilderProvider, requestBodyBuilderProvider);
            DeviceRegistrarFactory deviceRegistrarFactory = DeviceRegistrarFactory.create(storageProvider, restClientProvider, urlBuilderProvider, requestBodyBuilderProvider);
            this.deviceRegistrarProvider = deviceRegistrarFactory;
            this.sessionTrackerProvider = f2.a_2.b(SessionTrackerFactory.create(contextProvider, storageProvider, restClientProvider, configManagerProvider,
                    requestBodyBuilderProvider, deviceRegistrarFactory, urlBuilderProvider));
            this.jobManagerProvider = f2.a_2.b(JobManagerFactory.create(contextProvider));
            this.messageStoreProvider = MessageStoreFactory.create(contextProvider, storageProvider);
            this.messageLoaderProvider = MessageLoaderFactory.create(restClientProvider, requestBodyBuilderProvider, storageProvider, urlBuilderProvider);
            InterstitialManagerFactory interstitialManagerFactory = InterstitialManagerFactory.create(storageProvider, restClientProvider, requestBodyBuilderProvider, urlBuilderProvider);
            this.interstitialManagerProvider = interstitialManagerFactory;
            this.inboxManagerProvider = f2.a_2.b(InboxManagerFactory.create(contextProvider, messageStoreProvider, storageProvider, messageLoaderProvider,
                    pushRegistrarProvider, interstitialManagerFactory));
        }

        /**
         * Helpers that use new return a fresh object per call. Separate injection targets, and
         * separate fields of one target, never share those objects.
         */
        private InterstitialManager interstitialManager() {
            return new InterstitialManager((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), requestBodyBuilder(), urlBuilder());
        }

        // Null when the SDK was built with location disabled.
        private GeofenceRefreshWorker optionalGeofenceRefreshWorker() {
            // SdkModule calls get() on the f2.a_2.a result only when enabled is true. While
            // disabled, the worker provider is never asked for an instance.
            return SdkModule.provideOptionalTracker(enabled, f2.a_2.a(geofenceRefreshWorkerProvider));
        }

        private NotificationScheduler notificationScheduler() {
            return new NotificationScheduler((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), (JobManager) jobManagerProvider.get(),
                    notificationManager(), urlBuilder());
        }

        /**
         * Asks the Context directly instead of going through notificationManagerProvider; both end
         * in SdkModule.provideNotificationManager.
         */
        private NotificationManager notificationManager() {
            return SdkModule.provideNotificationManager(context);
        }

        /**
         * Uses the raw context and options rather than contextProvider and optionsProvider, and
         * makes a new Clock per call.
         */
        private LocalNotifier localNotifier() {
            return new LocalNotifier(context, (LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), notificationManager(), new Clock(),
                    options, (AppInfo) appInfoProvider.get());
        }

        private RequestBodyBuilder requestBodyBuilder() {
            return new RequestBodyBuilder((LocalStorage) storageProvider.get(), (DeviceInfo) deviceInfoProvider.get(), (AppInfo) appInfoProvider.get());
        }

        private DeviceRegistrar deviceRegistrar() {
            return new DeviceRegistrar((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), urlBuilder(), requestBodyBuilder());
        }

        private TagManager tagManager() {
            return new TagManager((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), urlBuilder(), requestBodyBuilder());
        }

        /**
         * Built from the same ServerUrls that serverUrlsProvider wraps.
         */
        private UrlBuilder urlBuilder() {
            return new UrlBuilder(serverUrls);
        }

        /**
         * Each public inject method delegates to a private one for the same type.
         */
        @Override
        public void injectApplication(SdkImpl instance) {
            injectSdkImpl(instance);
        }

        @Override
        public void injectCore(SdkCore instance) {
            injectSdkCore(instance);
        }

        @Override
        public void injectMessagingService(OLFirebaseMessagingService instance) {
            injectOLFirebaseMessagingService(instance);
        }

        @Override
        public void injectEventHandler(LocalNotificationJob instance) {
            injectLocalNotificationJob(instance);
        }

        @Override
        public void injectTracker(GeofenceTransitionJob instance) {
            injectGeofenceTransitionJob(instance);
        }

        @Override
        public void injectLifecycleObserver(OLProcessLifecycleObserver instance) {
            injectOLProcessLifecycleObserver(instance);
        }

        @Override
        public void injectGeoReceiver(GeoBroadcastReceiver instance) {
            injectGeoBroadcastReceiver(instance);
        }

        @Override
        public void injectGeofenceService(GeofenceRefreshJobIntentService instance) {
            injectGeofenceRefreshJobIntentService(instance);
        }

        private SdkImpl injectSdkImpl(SdkImpl instance) {
            SdkImplInjector.injectStorage(instance, (LocalStorage) storageProvider.get());
            return instance;
        }

        /**
         * Setters run in a fixed order, and each argument is produced at that moment. Helper-built
         * values are new per call, while the others come from providers.
         */
        private SdkCore injectSdkCore(SdkCore instance) {
            SdkCoreInjector.injectConfigManager(instance, (ConfigManager) configManagerProvider.get());
            // Null when location is disabled, so SdkCore must cope without a worker.
            SdkCoreInjector.injectGeofenceRefreshWorker(instance, optionalGeofenceRefreshWorker());
            SdkCoreInjector.injectSessionTracker(instance, (SessionTracker) sessionTrackerProvider.get());
            SdkCoreInjector.injectDeviceRegistrar(instance, deviceRegistrar());
            SdkCoreInjector.injectNotificationScheduler(instance, notificationScheduler());
            SdkCoreInjector.injectTagManager(instance, tagManager());
            SdkCoreInjector.injectInterstitialManager(instance, interstitialManager());
            SdkCoreInjector.injectPushRegistrar(instance, (PushRegistrar) pushRegistrarProvider.get());
            SdkCoreInjector.injectStorage(instance, (LocalStorage) storageProvider.get());
            SdkCoreInjector.injectInboxManager(instance, (InboxManager) inboxManagerProvider.get());
            SdkCoreInjector.injectGeofenceStore(instance, (GeofenceStore) geofenceStoreProvider.get());
            // A fresh Clock per injection, separate from the ones handed to the provider
            // factories.
            SdkCoreInjector.injectClock(instance, new Clock());
            SdkCoreInjector.injectNotificationManager(instance, notificationManager());
            SdkCoreInjector.injectAppInfo(instance, (AppInfo) appInfoProvider.get());
            SdkCoreInjector.injectLocalNotifier(instance, localNotifier());
            return instance;
        }

        /**
         * This service gets its own DeviceRegistrar and LocalNotifier, separate from the ones
         * given to SdkCore.
         */
        private OLFirebaseMessagingService injectOLFirebaseMessagingService(OLFirebaseMessagingService instance) {
            MessagingServiceInjector.injectDeviceRegistrar(instance, deviceRegistrar());
            MessagingServiceInjector.injectLocalNotifier(instance, localNotifier());
            return instance;
        }

        /**
         * A new NotificationScheduler and LocalNotifier are built for each job instance.
         */
        private LocalNotificationJob injectLocalNotificationJob(LocalNotificationJob instance) {
            LocalNotificationJobInjector.injectNotificationScheduler(instance, notificationScheduler());
            LocalNotificationJobInjector.injectLocalNotifier(instance, localNotifier());
            return instance;
        }

        /**
         * Receives null while location is disabled, like the receiver and the refresh service
         * below.
         */
        private GeofenceTransitionJob injectGeofenceTransitionJob(GeofenceTransitionJob instance) {
            GeofenceJobInjector.injectGeofenceRefreshWorker(instance, optionalGeofenceRefreshWorker());
            return instance;
        }

        private OLProcessLifecycleObserver injectOLProcessLifecycleObserver(OLProcessLifecycleObserver instance) {
            LifecycleObserverInjector.injectSessionTracker(instance, (SessionTracker) sessionTrackerProvider.get());
            return instance;
        }

        private GeoBroadcastReceiver injectGeoBroadcastReceiver(GeoBroadcastReceiver instance) {
            // Null while location is disabled, so the receiver must handle a missing worker.
            GeoBroadcastReceiverInjector.injectGeofenceRefreshWorker(instance, optionalGeofenceRefreshWorker());
            return instance;
        }

        private GeofenceRefreshJobIntentService injectGeofenceRefreshJobIntentService(GeofenceRefreshJobIntentService instance) {
            // Null while location is disabled, so the service must handle a missing worker.
            GeofenceRefreshServiceInjector.injectGeofenceRefreshWorker(instance, optionalGeofenceRefreshWorker());
            return instance;
        }
    }
}
