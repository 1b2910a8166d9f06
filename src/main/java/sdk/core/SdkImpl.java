/*
 * Concrete SDK singleton that builds its dependency graph and then configures itself from
 * SdkOptions, all inside its constructor. initComponent builds the injector and has it fill this
 * object's dependency fields; every later step relies on those fields. The constructor then stores
 * the icon, colour, deep-link and notification settings and starts a config load whose listener
 * applies geo settings. It also sets up the notification channel, registers process and activity
 * lifecycle observers, and hands pending tokens to tokenHandler. track and getConfig delegate to
 * the injected eventTracker and inboxManager.
 */
package sdk.core;

import logging.Logger2;

import app.di.DaggerSdkComponent;
import app.di.SdkInjector;
import app.inbox.InboxManager;
import app.interstitial.InterstitialManager;
import app.notify.LocalNotifier;
import app.rich.api.DefaultServerUrls;
import app.rich.api.ServerUrls;

import app.info.AppInfo;
import app.info.AppInfoFactory;
import app.geofence.GeofenceRegistrar;
import app.config.ConfigManager;
import app.geofence.GeofenceRefreshWorker;
import app.geofence.GeofenceStore;
import app.geofence.LocationTracker;
import app.push.PushRegistrar;
import token.TokenHandler;
import app.storage.LocalStorage;
import tracking.EventTracker;
import app.token.DeviceRegistrar;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribelix.android.sdk.OLProcessLifecycleObserver;

import org.json.JSONObject;

/**
 * This is the realised SDK singleton.
 */
@SuppressWarnings("deprecation")
public class SdkImpl extends SdkInstance {

    /**
     * Shared by every instance and passed to the component builder in initComponent. Being static
     * and non-final, it must hold its value before construction to take effect.
     */
    static protected ServerUrls serverUrls = new DefaultServerUrls();

    /**
     * Set in initComponent, then used in the constructor to inject the lifecycle observer and
     * AppLifecycleCallbacks.
     */
    protected SdkInjector component;

    ConfigManager configManager;

    LocalNotifier localNotifier;

    DeviceRegistrar deviceRegistrar;

    EventTracker eventTracker;

    AppInfo appInfo;

    NotificationManager notificationManager;

    PushRegistrar pushRegistrar;

    InterstitialManager interstitialManager;

    GeofenceStore geofenceStore;

    GeofenceRegistrar geofenceRegistrar;

    GeofenceRefreshWorker geofenceRefreshWorker;

    InboxManager inboxManager;

    LocationTracker locationTracker;

    TokenHandler tokenHandler;

    LocalStorage settingsStore;

    protected SdkImpl(Application app, SdkOptions sdkOptions) {
        // Must come first: getVersion on the next line and each settingsStore call after it need
        // the injected fields.
        initComponent(app, sdkOptions);

        Logger2.info("PribeLix Android SDK Version " + getVersion());

        logDeviceInfo();

        // The app key was already checked by KeyValidator in SdkInstance.init before this
        // constructor runs.
        settingsStore.setAppKey(sdkOptions.appKey);

        // set default icon
        int smallIcon = sdkOptions.appIconResId;
        Logger2.debug("Using provided appIconSilhouette for notification smallIcon");
        // appIconResId defaults to -1, so an unset option falls back to the application icon. 0 or
        // any positive id is kept as given.
        if (smallIcon < 0) {
            smallIcon = app.getApplicationInfo().icon;
            Logger2.debug("No icon option supplied. Defaulting to app icon for notification smallIcon");
        }
        settingsStore.setSmallIcon(smallIcon);

        // optionally override the smallIcon colour
        int accentColor = sdkOptions.accentColor;
        // Only a colour other than the -1 default is stored. For example, 0xFF0000FF is saved,
        // while -1 leaves the store untouched.
        if (accentColor != -1) {
            settingsStore.setAccentColor(accentColor);
        }

        // load in the config
        ConfigManager.Listener configListener = new ConfigManager.Listener() {
            @Override
            public void onConfigLoaded(ConfigManager.Status status) {

                // An ERROR status leaves the listener at once, so the final info log is skipped
                // too.
                if (status == ConfigManager.Status.ERROR) {
                    return;
                }

                // Without a refresh worker, no geo config is applied at all.
                if (geofenceRefreshWorker == null) {
                    return;
                }

                try {
                    if (!configManager.hasConfig(ConfigManager.Type.GEO)) {
                        return;
                    }

                    JSONObject json = configManager.getConfig(ConfigManager.Type.GEO);
                    if (json == null) {
                        return;
                    }

                    // geo_mode is used as an ordinal into GeoMode. Missing geo_mode or a value
                    // outside the enum's range throws and lands in the catch below.
                    GeofenceStore.GeoMode geoMode = GeofenceStore.GeoMode.values()[json.getInt("geo_mode")];
                    // Mode1 gets an error log and returns before the store is touched, so the
                    // closing status log is also skipped.
                    if (geoMode == GeofenceStore.GeoMode.Mode1) {
                        Logger2.error(
                            "Found geo config set to Mode 1, but this mode is no longer supported " +
                            "as of PribeLix SDK 2.0.0! To fix this issue, contact PribeLix " +
                            "Support to set your geo config to Mode 2. Disabling geo features for now."
                        );
                        return;
                    }

                    // Config is applied before regions, and refresh runs only after both updates
                    // succeed.
                    geofenceStore.updateConfig(json);
                    geofenceStore.updateRegions(json);

                    geofenceRefreshWorker.refresh();

                } catch (Exception e) {
                    // Any failure in geo handling is logged and swallowed; the status log below
                    // still runs.
                    Logger2.error("Exception caught in geo config: " + e);
                }

                Logger2.info("Loaded config with status " + status);
            }
        };

        String configUrl = settingsStore.getConfigUrl();
        configManager.load(configListener, configUrl);

        // handle the default deep link
        if (sdkOptions.deepLinkUrl != null) {
            // A non-null deepLinkUrl both turns deep links on and stores the URL; null leaves
            // deep-link settings unchanged.
            settingsStore.enableDeepLinks();
            settingsStore.setDeepLinkUrl(sdkOptions.deepLinkUrl);
        }

        // handle custom content title
        if (sdkOptions.notificationTitle != null) {
            settingsStore.setNotificationTitle(sdkOptions.notificationTitle);
        }

        // handle custom content body
        if (sdkOptions.notificationBody != null) {
            settingsStore.setNotificationBody(sdkOptions.notificationBody);
        }

        // attempt to process intent here
        if (sdkOptions.notificationIntent != null) {
            // The intent is handed over before the channel and lifecycle observers are set up.
            handleIntent(sdkOptions.notificationIntent);
        }

        // use the supplied notification channel, or create the default one
        String channelId = sdkOptions.notificationChannelId;
        if (channelId != null) {
            // A supplied channel id is only stored; no channel is created for it here.
            settingsStore.setNotificationChannelId(channelId);
            Logger2.info("Using provided notification channel with ID: " +
                sdkOptions.notificationChannelId);

        } else {
            // create and persist the channel
            settingsStore.setNotificationChannelId("ol_notifications_channel");
            // The default id is stored even when notificationManager is null and the channel
            // cannot be created.
            if (notificationManager != null) {
                // The default channel is shown to the user under the app name from appInfo.
                String name = appInfo.getAppName();
                // create the channel
                NotificationChannel channel = new NotificationChannel(
                    "ol_notifications_channel",
                    name,
                    NotificationManager.IMPORTANCE_HIGH
                );
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setShowBadge(true);

                notificationManager.createNotificationChannel(channel);
                Logger2.info("Created new notification channel with ID: ol_notifications_channel");

            } else {
                Logger2.error("Failed to create notification channel! The NotificationManager was null");
            }
        }

        // register the ProcessLifecycleOwner
        OLProcessLifecycleObserver lco = new OLProcessLifecycleObserver();
        // The observer is injected before it is added to the process lifecycle, so its fields are
        // set when addObserver delivers the current state.
        component.injectLifecycleObserver(lco);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lco);

        // set up the activity lifecycle listener
        AppLifecycleCallbacks lifecycleCallbacks = new AppLifecycleCallbacks();
        // Injected before registration for the same reason: activity callbacks may arrive as soon
        // as it is registered.
        component.injectCore(lifecycleCallbacks);
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // process any pending tokens
        if (!settingsStore.getPendingTokens().isEmpty()) {
            // getPendingTokens is read a second time here rather than reused from the emptiness
            // check.
            tokenHandler.process(settingsStore.getPendingTokens());
        }

        Logger2.info("PribeLix: SDK has been initialised.");
    }

    /**
     * Logs each android.os.Build field at info level, one per line, between two matching marker
     * lines.
     */
    private void logDeviceInfo() {
        Logger2.info("PribeLix: ----------- Device Info -------------");
        Logger2.info("PribeLix: Device Board:" + Build.BOARD);
        Logger2.info("PribeLix: Device Bootloader:" + Build.BOOTLOADER);
        Logger2.info("PribeLix: Device Brand:" + Build.BRAND);
        Logger2.info("PribeLix: Device CPU ABI:" + Build.CPU_ABI);
        Logger2.info("PribeLix: Device Name:" + Build.DEVICE);
        Logger2.info("PribeLix: Device Display:" + Build.DISPLAY);
        Logger2.info("PribeLix: Device Fingerprint:" + Build.FINGERPRINT);
        Logger2.info("PribeLix: Device Hardware:" + Build.HARDWARE);
        Logger2.info("PribeLix: Device HOST:" + Build.HOST);
        Logger2.info("PribeLix: Device Build ID:" + Build.ID);
        Logger2.info("PribeLix: Device Manufacturer:" + Build.MANUFACTURER);
        Logger2.info("PribeLix: Device Model:" + Build.MODEL);
        Logger2.info("PribeLix: Device Product:" + Build.PRODUCT);
        Logger2.info("PribeLix: Device Tags:" + Build.TAGS);
        Logger2.info("PribeLix: Device Type:" + Build.TYPE);
        Logger2.info("PribeLix: Device User:" + Build.USER);
        Logger2.info("PribeLix: Device Code Name:" + Build.VERSION.CODENAME);
        Logger2.info("PribeLix: Device Release:" + Build.VERSION.RELEASE);
        Logger2.info("PribeLix: Device SDK Version:" + Build.VERSION.SDK_INT);
        Logger2.info("PribeLix: ----------- Device Info -------------");
    }

    @Override
	public InboxManager getConfig() {
        // This is what SdkInstance.getConfig exposes: the injected inboxManager, null if injection
        // has not set it.
        return inboxManager;
    }

    @Override
    public void track(
            String name,
            String value,
            String metadata
    ) {
        // Passes the event straight to eventTracker without checking any argument.
        eventTracker.track(name, value, metadata);
    }

    protected void initComponent(Application app, SdkOptions sdkOptions){
        // Builds the injector from the application context, the options, AppInfo derived from app,
        // and the shared serverUrls.
        SdkInjector sdkComponent = DaggerSdkComponent.builder()
                .context(app.getApplicationContext())
                .options(sdkOptions)
                .appInfo(AppInfoFactory.from(app))
                .serverUrls(serverUrls)
                .build();

        // component is assigned before injectApplication, so it is already set while this object
        // is being injected.
        component = sdkComponent;
        sdkComponent.injectApplication(this);
    }

    public SdkInjector getComponent() {
        return component;
    }

    public String getVersion() {
        // Read from settingsStore, so calling this before injection has filled that field throws
        // NullPointerException.
        return settingsStore.getVersionName();
    }

    /**
     * Hands the intent to the interstitial manager as the pending intent.
     *
     * @param intent The intent to handle.
     */
    public void handleIntent(Intent intent) {
        // Also called from the constructor, so interstitialManager must already be injected by then.
        interstitialManager.setPendingIntent(intent);
    }

}
