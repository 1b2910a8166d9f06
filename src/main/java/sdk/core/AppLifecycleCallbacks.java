/*
 * Feeds activity lifecycle events to SDK collaborators held in package-private fields that
 * SdkCoreInjector fills. Only the push registrar, tag manager, storage, clock and interstitial
 * manager are used, and each must be set before the callback that needs it runs, or that callback
 * throws NullPointerException. The current activity and last interaction time are kept in
 * LocalStorage, not here; the only state of its own is the push flag.
 */
package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Bundle;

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
import app.storage.LocalStorage;
import app.tags.TagManager;
import app.token.DeviceRegistrar;

/**
 * The SDK's core, run by the app's activity lifecycle: it keeps the current activity and the
 * last interaction time, asks for the push token once, tracks opens from SDK notifications and
 * shows the app-open interstitial when an activity comes to the front.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    ConfigManager configManager;
    GeofenceRefreshWorker geofenceRefreshWorker;
    SessionTracker sessionTracker;
    DeviceRegistrar deviceRegistrar;
    NotificationScheduler notificationScheduler;
    TagManager tagManager;
    InterstitialManager interstitialManager;
    PushRegistrar pushRegistrar;
    LocalStorage storage;
    InboxManager inboxManager;
    GeofenceStore geofenceStore;
    Clock clock;
    NotificationManager notificationManager;
    AppInfo appInfo;
    LocalNotifier localNotifier;

    /**
     * Set on the first onActivityCreated of this callbacks instance, so registration happens once
     * per instance, not once per activity.
     */
    private boolean pushRegistered;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!pushRegistered) {
            pushRegistered = true;
            pushRegistrar.register();
        }
        // an activity opened from an SDK notification carries its phash
        String phash = activity.getIntent() != null ? activity.getIntent().getStringExtra("p") : null;
        // A null savedInstanceState means a fresh creation; an activity recreated after rotation
        // or restore keeps the same intent, and without this check the same notification open
        // would be tracked again.
        if (phash != null && savedInstanceState == null) {
            tagManager.track("Open", "Notification Opened", phash);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        storage.setCurrentActivity(activity);
        storage.setLastInteractionTime(clock.now());
        // Runs on every resume, including moves between the app's own activities; whether an ad
        // actually appears is left to InterstitialManager.
        interstitialManager.showAppOpenAd();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        storage.setLastInteractionTime(clock.now());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When activity A starts B, B is resumed before A is stopped, so clearing unconditionally
        // would wipe B just after it was stored.
        if (storage.getCurrentActivity() == activity) {
            storage.setCurrentActivity(null);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
