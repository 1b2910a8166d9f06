/*
 * Static setters that fill the package-private collaborator fields of AppLifecycleCallbacks from
 * outside that class, one field per setter by plain assignment. Because they live in the same
 * package, the callbacks class needs no accessors. Calling a setter again replaces the earlier
 * value, and a field that is never set stays null.
 */
package sdk.core;

import android.app.NotificationManager;
import app.config.ConfigManager;
import app.geofence.GeofenceRefreshWorker;
import app.geofence.GeofenceStore;
import app.inbox.InboxManager;
import app.info.AppInfo;
import app.info.Clock;
import app.interstitial.InterstitialManager;
import app.notify.LocalNotifier;
import app.push.PushRegistrar;
import app.scheduling.NotificationScheduler;
import app.session.SessionTracker;
import app.tags.TagManager;
import app.token.DeviceRegistrar;

/**
 * Setters for the SDK core's (AppLifecycleCallbacks') package-private fields, for the component
 * in app.di; its settings store goes through ConfigAccessor.
 */
public abstract class SdkCoreInjector {

    public static void injectConfigManager(AppLifecycleCallbacks instance, ConfigManager value) {
        instance.configManager = value;
    }

    public static void injectGeofenceRefreshWorker(AppLifecycleCallbacks instance, GeofenceRefreshWorker value) {
        instance.geofenceRefreshWorker = value;
    }

    public static void injectSessionTracker(AppLifecycleCallbacks instance, SessionTracker value) {
        instance.sessionTracker = value;
    }

    public static void injectDeviceRegistrar(AppLifecycleCallbacks instance, DeviceRegistrar value) {
        instance.deviceRegistrar = value;
    }

    public static void injectNotificationScheduler(AppLifecycleCallbacks instance, NotificationScheduler value) {
        instance.notificationScheduler = value;
    }

    /**
     * Must be set before any activity launched with a "p" extra is created, since the open event
     * is tracked through this field.
     */
    public static void injectTagManager(AppLifecycleCallbacks instance, TagManager value) {
        instance.tagManager = value;
    }

    /**
     * The interstitial manager and the clock are used on every resume, and the clock again on
     * every pause, so both must be set before the first activity resumes.
     */
    public static void injectInterstitialManager(AppLifecycleCallbacks instance, InterstitialManager value) {
        instance.interstitialManager = value;
    }

    /**
     * Must be set before the first activity is created, since onActivityCreated calls register()
     * on this field the first time it runs.
     */
    public static void injectPushRegistrar(AppLifecycleCallbacks instance, PushRegistrar value) {
        instance.pushRegistrar = value;
    }

    public static void injectInboxManager(AppLifecycleCallbacks instance, InboxManager value) {
        instance.inboxManager = value;
    }

    public static void injectGeofenceStore(AppLifecycleCallbacks instance, GeofenceStore value) {
        instance.geofenceStore = value;
    }

    public static void injectClock(AppLifecycleCallbacks instance, Clock value) {
        instance.clock = value;
    }

    public static void injectNotificationManager(AppLifecycleCallbacks instance, NotificationManager value) {
        instance.notificationManager = value;
    }

    public static void injectAppInfo(AppLifecycleCallbacks instance, AppInfo value) {
        instance.appInfo = value;
    }

    public static void injectLocalNotifier(AppLifecycleCallbacks instance, LocalNotifier value) {
        instance.localNotifier = value;
    }
}
