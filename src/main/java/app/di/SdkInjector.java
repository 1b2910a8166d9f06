/*
 * The contract between the SDK and its component. A Builder takes the context, options, app info
 * and server URLs, and build() returns the injector. Each inject method sets the dependencies of
 * an object created elsewhere: callers build the component once, then pass in each SDK, service,
 * job, receiver or observer instance.
 */
package app.di;

import android.content.Context;

import app.notifications.GeofenceTransitionJob;
import app.notifications.LocalNotificationJob;
import app.info.AppInfo;
import app.rich.api.ServerUrls;

import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.OLProcessLifecycleObserver;
import com.pribelix.android.sdk.internal.intentservice.GeofenceRefreshJobIntentService;
import com.pribelix.android.sdk.internal.notification.remote.OLFirebaseMessagingService;

import sdk.core.AppLifecycleCallbacks;
import sdk.core.SdkImpl;
import sdk.core.SdkOptions;

public interface SdkInjector {

    void injectApplication(SdkImpl instance);

    void injectCore(AppLifecycleCallbacks instance);

    void injectMessagingService(OLFirebaseMessagingService instance);

    void injectNotificationJob(LocalNotificationJob instance);

    void injectGeofenceJob(GeofenceTransitionJob instance);

    void injectLifecycleObserver(OLProcessLifecycleObserver instance);

    void injectGeoReceiver(GeoBroadcastReceiver instance);

    void injectGeofenceService(GeofenceRefreshJobIntentService instance);

    interface Builder {

        /**
         * Requires all four setters below to have been called with non-null values first.
         */
        SdkInjector build();

        Builder context(Context context);

        Builder options(SdkOptions options);

        Builder appInfo(AppInfo appInfo);

        Builder serverUrls(ServerUrls serverUrls);
    }

}
