/*
 * Builds and wires the SDK's dependency graph for one component. A builder collects the context,
 * options, app info and server URLs, and build() creates a component whose initialize step chains
 * providers in dependency order, each later provider capturing earlier ones. Providers wrapped in
 * DoubleCheck hand out one instance for the component's lifetime, while unwrapped factories and
 * the private helper methods build a new object on each request. The inject methods then push
 * these objects into already created SDK, service, job, receiver and observer instances through
 * static injector helpers, so the component must be built before anything is injected.
 */
package app.di;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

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
import app.geofence.LocationTracker;
import app.geofence.GeofenceRegistrar;
import app.geofence.GeofenceStore;
import app.message.MessageLoaderFactory;
import app.message.MessageStoreFactory;
import app.notifications.GeofenceJobInjector;
import app.notifications.GeofenceTransitionJob;
import app.notifications.LocalNotificationJob;
import app.notifications.LocalNotificationJobInjector;
import app.notify.LocalNotifier;
import app.notify.LocalNotifierProvider;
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

import sdk.core.AppLifecycleCallbacks;
import sdk.core.ConfigAccessor;
import sdk.core.SdkCoreInjector;
import sdk.core.SdkFieldInjector;
import sdk.core.SdkImpl;
import sdk.core.SdkOptions;

import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.GeoBroadcastReceiverInjector;
import com.pribelix.android.sdk.LifecycleObserverInjector;
import com.pribelix.android.sdk.OLProcessLifecycleObserver;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshInjector;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingInjector;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService;

public abstract class DaggerSdkComponent {

    /**
     * Entry point: chain the four setters, then call build(), which fails if any of them was
     * skipped.
     */
    public static SdkInjector.Builder builder() {
        return new BuilderImpl();
    }

    /**
     * Each setter keeps the last value passed. build() hands all four fields to
     * Preconditions.checkBuilderRequirement with their class before anything is constructed.
     * Location (the geofence features) is on; the server's geo config decides whether it is used.
     */
    private static final class BuilderImpl implements SdkInjector.Builder{
        /**
         * Each of these four stays null until its setter is called, and build() rejects the
         * builder while any of them is still null.
         */
        private Context context;
        private SdkOptions options;
        private AppInfo appInfo;
        private ServerUrls serverUrls;

        @Override
        public SdkInjector build() {
            // checkBuilderRequirement throws IllegalStateException naming the missing class, so a
            // builder without serverUrls, for example, fails here before any provider is created.
            Preconditions.checkBuilderRequirement(context, Context.class);
            Preconditions.checkBuilderRequirement(options, SdkOptions.class);
            Preconditions.checkBuilderRequirement(appInfo, AppInfo.class);
            Preconditions.checkBuilderRequirement(serverUrls, ServerUrls.class);
            // The enabled flag is fixed to Boolean.TRUE, so a component from this builder always
            // takes the enabled branch of the fused location and geofence worker providers.
            return new SdkComponentImpl(context, options, Boolean.TRUE, appInfo, serverUrls);
        }

        @Override
        public BuilderImpl context(Context context) {
            // checkNotNull throws NullPointerException on a null argument, so a null fails at the
            // setter rather than later at build(); the other three setters behave the same way.
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public BuilderImpl appInfo(AppInfo appInfo) {
            this.appInfo = Preconditions.checkNotNull(appInfo);
            return this;
        }

        @Override
        public BuilderImpl options(SdkOptions options) {
            this.options = Preconditions.checkNotNull(options);
            return this;
        }

        @Override
        public BuilderImpl serverUrls(ServerUrls serverUrls) {
            this.serverUrls = Preconditions.checkNotNull(serverUrls);
            return this;
        }
    }

    /**
     * Holds the graph for one build() call; scoped instances live as long as this object, so two
     * separately built components share none of them.
     */
    private static final class SdkComponentImpl implements SdkInjector {
        /**
         * These four fields keep the raw inputs so that the helper methods below can construct
         * objects directly, without going through the provider chain.
         */
        private final Boolean enabled;
        private final ServerUrls serverUrls;
        private final Context context;
        private final SdkOptions options;
        private final SdkComponentImpl component = this;
        /**
         * Every provider field is assigned exactly once in initialize() and stays null until then,
         * so get() must not be called on one before the constructor finishes.
         */
        private Provider contextProvider;
        private Provider storageProvider;
        private Provider httpClientProvider;
        private Provider restClientProvider;
        private Provider deviceInfoProvider;
        private Provider appInfoProvider;
        private Provider requestBodyBuilderProvider;
        private Provider serverUrlsProvider;
        private Provider urlBuilderProvider;
        private Provider configManagerProvider;
        private Provider geofenceDatabaseProvider;
        private Provider geofenceStoreProvider;
        private Provider enabledProvider;
        private Provider fusedLocationClientProvider;
        private Provider locationTrackerProvider;
        private Provider geofenceRegistrarProvider;
        private Provider geofenceProcessorProvider;
        private Provider pushRegistrarProvider;
        private Provider geofenceSyncProvider;
        private Provider notificationManagerProvider;
        private Provider optionsProvider;
        private Provider localNotifierProvider;
        private Provider geofenceRefreshWorkerProvider;
        private Provider deviceRegistrarProvider;
        private Provider sessionTrackerProvider;
        private Provider jobManagerProvider;
        private Provider messageStoreProvider;
        private Provider messageLoaderProvider;
        private Provider interstitialManagerProvider;
        private Provider inboxManagerProvider;
        private Provider tagManagerProvider;

        /**
         * The inbox's tracker: a new TagManager on each get, as the other helper-built values.
         */
        private final class TagManagerProvider implements Provider {
            @Override
            public TagManager get() {
                // Delegates at call time, so storageProvider and restClientProvider are read when
                // get() runs, not when this provider is created.
                return tagManager();
            }
        }

        private SdkComponentImpl(Context context, SdkOptions options, Boolean enabled, AppInfo appInfo, ServerUrls serverUrls) {

            // The scalar fields are set first; initialize() receives the same values as arguments
            // and does not read these fields.
            this.enabled = enabled;
            this.serverUrls = serverUrls;
            this.context = context;
            this.options = options;
            initialize(context, options, enabled, appInfo, serverUrls);
        }

        private void initialize(Context context, SdkOptions options, Boolean enabled, AppInfo appInfo, ServerUrls serverUrls) {
            // Raw values are wrapped with InstanceFactory.create so they fit wherever a Provider is expected.
            this.contextProvider = InstanceFactory.create(context);
            // Each factory captures the Provider objects passed to it at create time, so a
            // provider must be assigned before it is handed on; reordering these lines would pass
            // null fields into later factories. Storage is scoped, so every consumer below shares
            // one LocalStorage.
            this.storageProvider = DoubleCheck.provider(LocalStorageFactory.create(contextProvider));
            // httpClientProvider takes its OkHttpClient from SdkConfigFactory's shared instance.
            this.httpClientProvider = DoubleCheck.provider(SdkConfigFactory.getInstance());
            this.restClientProvider = DoubleCheck.provider(RestClientFactory.create(httpClientProvider));
            this.deviceInfoProvider = DoubleCheck.provider(DeviceInfoFactory.create(contextProvider));
            this.appInfoProvider = InstanceFactory.create(appInfo);
            // Unlike storage, device info and app info, the request body builder factory is used
            // without DoubleCheck.provider.
            this.requestBodyBuilderProvider = RequestBodyBuilderFactory.create(storageProvider, deviceInfoProvider, appInfoProvider);
            // ServerUrls becomes a provider here and is also kept in a field for urlBuilder(), so
            // both paths read the same object.
            this.serverUrlsProvider = InstanceFactory.create(serverUrls);
            // Kept in a typed local as well as in urlBuilderProvider; the config manager receives
            // this same unscoped factory, and nothing here caches what it builds.
            UrlBuilderFactory urlBuilderFactory = UrlBuilderFactory.create(serverUrlsProvider);
            this.urlBuilderProvider = urlBuilderFactory;
            this.configManagerProvider = DoubleCheck.provider(ConfigManagerFactory.create(storageProvider, restClientProvider, requestBodyBuilderProvider, urlBuilderFactory));
            this.geofenceDatabaseProvider = DoubleCheck.provider(GeofenceDatabaseFactory.create(contextProvider));
            this.geofenceStoreProvider = DoubleCheck.provider(GeofenceStoreFactory.create(contextProvider, geofenceDatabaseProvider));
            // The enabled flag reaches location code only through this provider and through the
            // enabled field that optionalGeofenceRefreshWorker() reads.
            this.enabledProvider = InstanceFactory.create(enabled);
            // Not scoped: each get() calls LocationModule again and yields null when enabled is
            // false; here only the scoped location tracker consumes it.
            this.fusedLocationClientProvider = FusedLocationProviderFactory.create(enabledProvider, contextProvider);
            this.locationTrackerProvider = DoubleCheck.provider(LocationTrackerFactory.create(contextProvider, geofenceStoreProvider, ClockFactory.create(), fusedLocationClientProvider));
            // Unscoped, so geofenceRegistrarProvider.get() in injectSdkImpl and the geofence
            // processor each go through this factory on their own; nothing here caches a
            // registrar.
            GeofenceRegistrarFactory geofenceRegistrarFactory = GeofenceRegistrarFactory.create(contextProvider, ClockFactory.create());
            this.geofenceRegistrarProvider = geofenceRegistrarFactory;
            this.geofenceProcessorProvider = GeofenceProcessorFactory.create(geofenceStoreProvider, geofenceDatabaseProvider, locationTrackerProvider, geofenceRegistrarFactory);
            this.pushRegistrarProvider = DoubleCheck.provider(PushRegistrarFactory.create(contextProvider, storageProvider, restClientProvider, urlBuilderProvider));
            this.geofenceSyncProvider = GeofenceSyncFactory.create(storageProvider, restClientProvider, geofenceStoreProvider, geofenceProcessorProvider, pushRegistrarProvider, urlBuilderProvider);
            // Unscoped like the notificationManager() helper, so each get() repeats the
            // system-service lookup.
            this.notificationManagerProvider = NotificationManagerFactory.create(contextProvider);
            this.optionsProvider = InstanceFactory.create(options);
            // Only the geofence refresh worker factory consumes this provider; injection targets
            // get their LocalNotifier from localNotifier() instead.
            LocalNotifierProvider localNotifierFactory = LocalNotifierProvider.create(contextProvider, storageProvider, restClientProvider, notificationManagerProvider,
                    ClockFactory.create(), optionsProvider, appInfoProvider);
            this.localNotifierProvider = localNotifierFactory;
            // Left unscoped; optionalGeofenceRefreshWorker() wraps it in a fresh DoubleCheck.lazy
            // on every call, so each injection target asks this factory separately.
            this.geofenceRefreshWorkerProvider = GeofenceRefreshWorkerFactory.create(geofenceStoreProvider, storageProvider, restClientProvider, geofenceProcessorProvider,
                    geofenceSyncProvider, localNotifierFactory, urlBuilderProvider, requestBodyBuilderProvider);
            DeviceRegistrarFactory deviceRegistrarFactory = DeviceRegistrarFactory.create(storageProvider, restClientProvider, urlBuilderProvider, requestBodyBuilderProvider);
            this.deviceRegistrarProvider = deviceRegistrarFactory;
            // Scoped, so the core callbacks and the process lifecycle observer share one session
            // tracker; it is built with the unscoped device registrar factory.
            this.sessionTrackerProvider = DoubleCheck.provider(SessionTrackerFactory.create(contextProvider, storageProvider, restClientProvider, configManagerProvider,
                    requestBodyBuilderProvider, deviceRegistrarFactory, urlBuilderProvider));
            // Scoped, so JobManagerModule runs and registers its job creator once per component,
            // even though notificationScheduler() calls get() on every injection.
            this.jobManagerProvider = DoubleCheck.provider(JobManagerFactory.create(contextProvider));
            // Message store and loader stay unscoped; in this component their only consumer is the
            // scoped inbox manager below.
            this.messageStoreProvider = MessageStoreFactory.create(contextProvider, storageProvider);
            this.messageLoaderProvider = MessageLoaderFactory.create(restClientProvider, requestBodyBuilderProvider, storageProvider, urlBuilderProvider);
            InterstitialManagerFactory interstitialManagerFactory = InterstitialManagerFactory.create(storageProvider, restClientProvider, requestBodyBuilderProvider, urlBuilderProvider);
            // One interstitial manager: the pending intent SdkImpl hands it must reach the one that
            // the lifecycle callbacks ask to show the app-open interstitial.
            this.interstitialManagerProvider = DoubleCheck.provider(interstitialManagerFactory);
            // Must be assigned before the next statement, which captures it in the inbox manager
            // factory.
            this.tagManagerProvider = new TagManagerProvider();
            this.inboxManagerProvider = DoubleCheck.provider(InboxManagerFactory.create(contextProvider, messageStoreProvider, storageProvider, messageLoaderProvider,
                    configManagerProvider, tagManagerProvider));
        }

        /**
         * Helpers that use new return a fresh object per call. Separate injection targets, and
         * separate fields of one target, never share those objects. The interstitial manager is
         * the exception: it comes from its scoped provider.
         */
        private InterstitialManager interstitialManager() {
            return (InterstitialManager) interstitialManagerProvider.get();
        }

        // Null when the SDK was built with location disabled.
        private GeofenceRefreshWorker optionalGeofenceRefreshWorker() {
            // SdkModule calls get() on the DoubleCheck.lazy result only when enabled is true. While
            // disabled, the worker provider is never asked for an instance.
            return SdkModule.provideOptionalGeofenceRefreshWorker(enabled, DoubleCheck.lazy(geofenceRefreshWorkerProvider));
        }

        /**
         * Builds a new scheduler on each call around the scoped storage, rest client and job
         * manager, plus a fresh notification manager lookup and a new UrlBuilder.
         */
        private NotificationScheduler notificationScheduler() {
            return new NotificationScheduler((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), (JobManager) jobManagerProvider.get(),
                    notificationManager(), urlBuilder());
        }

        private NotificationManager notificationManager() {
            // Reads the context field directly; this gives the same lookup that
            // notificationManagerProvider performs through contextProvider.
            return SdkModule.provideNotificationManager(context);
        }

        private LocalNotifier localNotifier() {
            // Takes the same kinds of input as localNotifierProvider in initialize(), but uses a
            // new Clock and the stored context and options fields.
            return new LocalNotifier(context, (LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), notificationManager(), new Clock(),
                    options, (AppInfo) appInfoProvider.get());
        }

        private RequestBodyBuilder requestBodyBuilder() {
            // Builds a new builder on each call, so deviceRegistrar() and tagManager() each get
            // their own builder over the scoped storage and device info.
            return new RequestBodyBuilder((LocalStorage) storageProvider.get(), (DeviceInfo) deviceInfoProvider.get(), (AppInfo) appInfoProvider.get());
        }

        private DeviceRegistrar deviceRegistrar() {
            return new DeviceRegistrar((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), urlBuilder(), requestBodyBuilder());
        }

        private TagManager tagManager() {
            return new TagManager((LocalStorage) storageProvider.get(), (RestClient) restClientProvider.get(), urlBuilder(), requestBodyBuilder());
        }

        private UrlBuilder urlBuilder() {
            // Uses the same ServerUrls as serverUrlsProvider, so URL builders made here and by the
            // factories resolve against identical server addresses.
            return new UrlBuilder(serverUrls);
        }

        @Override
        public void injectApplication(SdkImpl instance) {
            injectSdkImpl(instance);
        }

        @Override
        public void injectCore(AppLifecycleCallbacks instance) {
            injectSdkCore(instance);
        }

        @Override
        public void injectMessagingService(OLFirebaseMessagingService instance) {
            injectOLFirebaseMessagingService(instance);
        }

        @Override
        public void injectNotificationJob(LocalNotificationJob instance) {
            injectLocalNotificationJob(instance);
        }

        @Override
        public void injectGeofenceJob(GeofenceTransitionJob instance) {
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

        /**
         * The scoped providers give SdkImpl the same storage, config manager, interstitial
         * manager, geofence store, inbox manager and push registrar that injectSdkCore hands to
         * the core callbacks.
         */
        private SdkImpl injectSdkImpl(SdkImpl instance) {
            SdkFieldInjector.setSettingsStore(instance, (LocalStorage) storageProvider.get());
            SdkFieldInjector.setConfigManager(instance, (ConfigManager) configManagerProvider.get());
            SdkFieldInjector.setNotificationManager(instance, notificationManager());
            SdkFieldInjector.setAppInfo(instance, (AppInfo) appInfoProvider.get());
            SdkFieldInjector.setInterstitialManager(instance, (InterstitialManager) interstitialManagerProvider.get());
            SdkFieldInjector.setTokenHandler(instance, deviceRegistrar());
            SdkFieldInjector.setEventTracker(instance, tagManager());
            // Would be null if enabled were false, but a component from this builder always has
            // enabled set to TRUE.
            SdkFieldInjector.setGeofenceRefreshWorker(instance, optionalGeofenceRefreshWorker());
            SdkFieldInjector.setGeofenceStore(instance, (GeofenceStore) geofenceStoreProvider.get());
            SdkFieldInjector.setInboxManager(instance, (InboxManager) inboxManagerProvider.get());
            SdkFieldInjector.setLocalNotifier(instance, localNotifier());
            SdkFieldInjector.setPushRegistrar(instance, (PushRegistrar) pushRegistrarProvider.get());
            SdkFieldInjector.setDeviceRegistrar(instance, deviceRegistrar());
            SdkFieldInjector.setGeofenceRegistrar(instance, (GeofenceRegistrar) geofenceRegistrarProvider.get());
            SdkFieldInjector.setLocationTracker(instance, (LocationTracker) locationTrackerProvider.get());
            return instance;
        }

        private AppLifecycleCallbacks injectSdkCore(AppLifecycleCallbacks instance) {
            SdkCoreInjector.injectConfigManager(instance, (ConfigManager) configManagerProvider.get());
            SdkCoreInjector.injectGeofenceRefreshWorker(instance, optionalGeofenceRefreshWorker());
            SdkCoreInjector.injectSessionTracker(instance, (SessionTracker) sessionTrackerProvider.get());
            SdkCoreInjector.injectDeviceRegistrar(instance, deviceRegistrar());
            SdkCoreInjector.injectNotificationScheduler(instance, notificationScheduler());
            SdkCoreInjector.injectTagManager(instance, tagManager());
            SdkCoreInjector.injectInterstitialManager(instance, interstitialManager());
            SdkCoreInjector.injectPushRegistrar(instance, (PushRegistrar) pushRegistrarProvider.get());
            // Storage reaches this object through ConfigAccessor rather than SdkCoreInjector, but
            // it is the same scoped LocalStorage that SdkImpl receives.
            ConfigAccessor.setStorage(instance, (LocalStorage) storageProvider.get());
            SdkCoreInjector.injectInboxManager(instance, (InboxManager) inboxManagerProvider.get());
            SdkCoreInjector.injectGeofenceStore(instance, (GeofenceStore) geofenceStoreProvider.get());
            // A new Clock, separate from the ones created for each LocalNotifier.
            SdkCoreInjector.injectClock(instance, new Clock());
            SdkCoreInjector.injectNotificationManager(instance, notificationManager());
            SdkCoreInjector.injectAppInfo(instance, (AppInfo) appInfoProvider.get());
            SdkCoreInjector.injectLocalNotifier(instance, localNotifier());
            return instance;
        }

        private OLFirebaseMessagingService injectOLFirebaseMessagingService(OLFirebaseMessagingService instance) {
            OLFirebaseMessagingInjector.setTokenHandler(instance, deviceRegistrar());
            OLFirebaseMessagingInjector.setMessageHandler(instance, localNotifier());
            return instance;
        }

        private LocalNotificationJob injectLocalNotificationJob(LocalNotificationJob instance) {
            // The NotificationScheduler goes in through injectSplitTester; each job gets its own
            // scheduler from notificationScheduler(), built over the shared job manager.
            LocalNotificationJobInjector.injectSplitTester(instance, notificationScheduler());
            LocalNotificationJobInjector.injectNotificationDisplayer(instance, localNotifier());
            return instance;
        }

        private GeofenceTransitionJob injectGeofenceTransitionJob(GeofenceTransitionJob instance) {
            // This job, the geo receiver and the refresh service each get their worker from a new
            // Lazy, so nothing in this component makes the three share one.
            GeofenceJobInjector.injectGeofenceHandler(instance, optionalGeofenceRefreshWorker());
            return instance;
        }

        private OLProcessLifecycleObserver injectOLProcessLifecycleObserver(OLProcessLifecycleObserver instance) {
            // Receives the scoped session tracker, the same one injectSdkCore gives the core
            // callbacks.
            LifecycleObserverInjector.injectSessionTracker(instance, (SessionTracker) sessionTrackerProvider.get());
            return instance;
        }

        private GeoBroadcastReceiver injectGeoBroadcastReceiver(GeoBroadcastReceiver instance) {
            GeoBroadcastReceiverInjector.injectGeofenceRefreshWorker(instance, optionalGeofenceRefreshWorker());
            return instance;
        }

        private GeofenceRefreshJobIntentService injectGeofenceRefreshJobIntentService(GeofenceRefreshJobIntentService instance) {
            GeofenceRefreshInjector.setHandler(instance, optionalGeofenceRefreshWorker());
            return instance;
        }
    }
}
