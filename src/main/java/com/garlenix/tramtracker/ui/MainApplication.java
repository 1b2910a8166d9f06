/*
 * Sets up process-wide services when the application is created. It starts analytics with the
 * configured credentials and copies three base URLs from ConfigAccessor into static fields that
 * screens read. It also starts an SDK that uses NotificationActivity as its target, schedules a
 * broadcast to AlaramReceiver that repeats every minute, and then starts Koin.
 */
package com.garlenix.tramtracker.ui;

import sdk.core.SdkInstance;
import sdk.core.SdkOptions;

import config.AppConfig;
import app.config.ConfigAccessor;

import analytics.AnalyticsInitializer;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.format.DateUtils;

import app.di2.AppModules;

import notifications.NotificationActivity;

import com.garlenix.tramtracker.backgroundservice.AlaramReceiver;

import java.util.Date;

public class MainApplication extends Application {
    /**
     * These static URLs stay null until loadConfig runs in onCreate.
     */
    public static String webPagesBaseUrl;
    public static String legacyServiceBaseUrl;
    public static String apiBaseUrl;
    /**
     * Both fields refer to the same PendingIntent after startRefreshService runs.
     */
    PendingIntent lastPendingIntent, refreshPendingIntent;
    AlarmManager alarmManager;
    Intent alarmIntent;

    private void initTracking() {
        AppConfig.Credentials credentials = AppConfig.credentials;
        AnalyticsInitializer.initialize(this, credentials.getApiKey(), credentials.getApiSecret());
    }

    private void loadConfig() {
        ConfigAccessor configAccessor = new ConfigAccessor();

        MainApplication.legacyServiceBaseUrl = configAccessor.getLegacyServiceBaseUrl();
        MainApplication.apiBaseUrl = configAccessor.getApiBaseUrl();
        MainApplication.webPagesBaseUrl = configAccessor.getWebPagesBaseUrl();
    }

    public void startSdk() {
        SdkOptions options = new SdkOptions();
        options.appKey = "YOUR_APP_KEY";
        options.notificationActivity = NotificationActivity.class;
        // The app-open interstitial is shown in this activity.
        options.notificationIntent = new Intent(this, NotificationActivity.class);

        SdkInstance.init(MainApplication.this, options);
    }

    public void startRefreshService() {
        System.out.println("-- staring service.");

        // Fire at the start of the next minute, then every minute.
        long delay = DateUtils.MINUTE_IN_MILLIS - ((new Date()).getSeconds() * DateUtils.SECOND_IN_MILLIS);

        long first_run = System.currentTimeMillis() + delay;

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent alaramIntent = new Intent(MainApplication.this, AlaramReceiver.class);
        alarmIntent = alaramIntent;
        // The extra uses the receiver's key as both its name and its value.
        alaramIntent.putExtra(AlaramReceiver.Companion.getKey(), AlaramReceiver.Companion.getKey());
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its extras,
        // and FLAG_IMMUTABLE stops other apps from changing it.
        lastPendingIntent = refreshPendingIntent = PendingIntent.getBroadcast(MainApplication.this, 99150, alaramIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP fires at wall-clock times and wakes the device; since API 19 the platform may
        // deliver repeating alarms inexactly.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first_run, DateUtils.MINUTE_IN_MILLIS, refreshPendingIntent);
    }


    /**
     * Order matters: config is loaded before anything reads webPagesBaseUrl, and the SDK and alarm start
     * before Koin.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initTracking();
        loadConfig();
        startSdk();
        startRefreshService();
        AppModules.startKoin(this);
    }
}
