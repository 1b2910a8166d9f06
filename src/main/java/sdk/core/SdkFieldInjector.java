package sdk.core;

import platform.AppInfo;
import platform.GeofenceManager;
import config.ConfigManager;
import location.GeofenceRefreshWorker;
import location.LocationManager;
import push.PushManager;
import tokens.TokenHandler;
import settings.AppContext;
import tracking.EventTracker;
import device.DeviceManager;
import permissions.PermissionManager;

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

    public static void setPushManager(SdkImpl instance, PushManager value) {
        instance.pushManager = value;
    }

    public static void setLocationManager(SdkImpl instance, LocationManager value) {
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

    public static void setDeviceManager(SdkImpl instance, DeviceManager value) {
        instance.deviceManager = value;
    }

    /**
     * Must be set before the constructor's first read of settingsStore, which happens directly
     * after initComponent().
     */
    public static void setSettingsStore(SdkImpl instance, AppContext value) {
        instance.settingsStore = value;
    }

    public static void setPermissionManager(SdkImpl instance, PermissionManager value) {
        instance.permissionManager = value;
    }

    public static void setGeofenceManager(SdkImpl instance, GeofenceManager value) {
        instance.geofenceManager = value;
    }

}
