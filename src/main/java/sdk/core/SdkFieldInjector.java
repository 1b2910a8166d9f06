package sdk.core;

import app.info.AppInfo;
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

import app.inbox.InboxManager;
import app.interstitial.InterstitialManager;
import app.notify.LocalNotifier;

import android.app.NotificationManager;

/**
 * Setters for SdkImpl's package-private fields, so injection code in other packages can assign
 * them. Each one stores the value exactly as given, without a null check, and a null instance
 * throws NullPointerException.
 */
public abstract class SdkFieldInjector {

    /**
     * The constructor calls getAppName() on this value when it creates the default notification
     * channel.
     */
    public static void setNotificationBuilder(SdkImpl instance, AppInfo value) {
        instance.notificationBuilder = value;
    }

    public static void setConfigManager(SdkImpl instance, ConfigManager value) {
        instance.configManager = value;
    }

    public static void setEventTracker(SdkImpl instance, EventTracker value) {
        instance.eventTracker = value;
    }

    public static void setGeoManager(SdkImpl instance, GeofenceRefreshWorker value) {
        instance.geoManager = value;
    }

    public static void setConfigProvider(SdkImpl instance, InboxManager value) {
        instance.configProvider = value;
    }

    public static void setTrackingManager(SdkImpl instance, InterstitialManager value) {
        instance.trackingManager = value;
    }

    public static void setPushManager(SdkImpl instance, PushRegistrar value) {
        instance.pushManager = value;
    }

    public static void setLocationManager(SdkImpl instance, GeofenceStore value) {
        instance.locationManager = value;
    }

    /**
     * Null is tolerated here. The constructor then skips creating the channel and logs an error
     * instead.
     */
    public static void setNotificationManager(SdkImpl instance, NotificationManager value) {
        instance.notificationManager = value;
    }

    public static void setInAppManager(SdkImpl instance, LocalNotifier value) {
        instance.inAppManager = value;
    }

    public static void setEventManager(SdkImpl instance, TokenHandler value) {
        instance.eventManager = value;
    }

    public static void setDeviceManager(SdkImpl instance, DeviceRegistrar value) {
        instance.deviceManager = value;
    }

    /**
     * Must be set before the constructor's first read of settingsStore, which happens directly
     * after initComponent().
     */
    public static void setSettingsStore(SdkImpl instance, LocalStorage value) {
        instance.settingsStore = value;
    }

    public static void setPermissionManager(SdkImpl instance, LocationTracker value) {
        instance.permissionManager = value;
    }

    public static void setGeofenceManager(SdkImpl instance, GeofenceRegistrar value) {
        instance.geofenceManager = value;
    }

}
