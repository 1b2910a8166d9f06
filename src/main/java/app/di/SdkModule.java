/*
 * Static provide methods that the factories and the component delegate to for the notification
 * manager, the HTTP client and the optional geofence worker.
 */
package app.di;

import dagger.Lazy;

import app.geofence.GeofenceRefreshWorker;

import okhttp3.OkHttpClient;

import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.TimeUnit;

public abstract class SdkModule {

    static NotificationManager provideNotificationManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static OkHttpClient provideHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        // callTimeout bounds the whole call to ten seconds, including any redirects followed
        // because of the setting above.
        builder.callTimeout(10L, TimeUnit.SECONDS);
        return builder.build();
    }

    static GeofenceRefreshWorker provideOptionalGeofenceRefreshWorker(Boolean enabled, Lazy supplier){
        // The supplier is asked only on the true branch, so a disabled SDK never constructs a
        // worker; a null enabled would throw when unboxed.
        return enabled ? (GeofenceRefreshWorker) supplier.get() : null;
    }
}
