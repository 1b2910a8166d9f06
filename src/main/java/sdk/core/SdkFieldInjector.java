/*
 * Static setters that assign SdkImpl's package-visible dependency fields from outside the
 * instance, one method per field. Each stores the value as given, with no null check. SdkImpl's
 * constructor reads several of these fields right after initComponent, so those must be assigned
 * by then.
 */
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

public abstract class SdkFieldInjector {

    /**
     * appInfo supplies the channel name when the constructor creates the default notification
     * channel.
     */
    public static void setAppInfo(SdkImpl instance, AppInfo value) {
        instance.appInfo = value;
    }

    /**
     * configManager is needed during construction: the constructor calls load on it, and the
     * config listener reads geo config from it.
     */
    public static void setConfigManager(SdkImpl instance, ConfigManager value) {
        instance.configManager = value;
    }

    public static void setEventTracker(SdkImpl instance, EventTracker value) {
        instance.eventTracker = value;
    }

    /**
     * May stay null; the config listener then skips all geo handling.
     */
    public static void setGeofenceRefreshWorker(SdkImpl instance, GeofenceRefreshWorker value) {
        instance.geofenceRefreshWorker = value;
    }

    public static void setInboxManager(SdkImpl instance, InboxManager value) {
        instance.inboxManager = value;
    }

    /**
     * Must be set before the constructor passes sdkOptions.notificationIntent to handleIntent,
     * which hands it to this manager.
     */
    public static void setInterstitialManager(SdkImpl instance, InterstitialManager value) {
        instance.interstitialManager = value;
    }

    public static void setPushRegistrar(SdkImpl instance, PushRegistrar value) {
        instance.pushRegistrar = value;
    }

    public static void setGeofenceStore(SdkImpl instance, GeofenceStore value) {
        instance.geofenceStore = value;
    }

    /**
     * May be null; the constructor then logs an error and creates no default channel, though the
     * default id is still stored.
     */
    public static void setNotificationManager(SdkImpl instance, NotificationManager value) {
        instance.notificationManager = value;
    }

    public static void setLocalNotifier(SdkImpl instance, LocalNotifier value) {
        instance.localNotifier = value;
    }

    public static void setTokenHandler(SdkImpl instance, TokenHandler value) {
        instance.tokenHandler = value;
    }

    public static void setDeviceRegistrar(SdkImpl instance, DeviceRegistrar value) {
        instance.deviceRegistrar = value;
    }

    /**
     * The constructor calls settingsStore on its first steps after initComponent, so this must be
     * assigned by then.
     */
    public static void setSettingsStore(SdkImpl instance, LocalStorage value) {
        instance.settingsStore = value;
    }

    public static void setLocationTracker(SdkImpl instance, LocationTracker value) {
        instance.locationTracker = value;
    }

    public static void setGeofenceRegistrar(SdkImpl instance, GeofenceRegistrar value) {
        instance.geofenceRegistrar = value;
    }

}
