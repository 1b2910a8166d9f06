package app.di;

import app.geofence.GeofenceRefreshWorker;

import C2.z_2;

import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.TimeUnit;

public abstract class SdkModule {

    static NotificationManager provideNotificationManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static z_2 provideDefaultConfig(){
        z_2.a_2 builder = new z_2.a_2();
        builder.H(true);
        builder.G(10L, TimeUnit.SECONDS);
        return builder.a();
    }

    /**
     * Yields null when enabled is false, and supplier.get() is only reached when it is true. A
     * null Boolean throws NullPointerException when unboxed here.
     */
    static GeofenceRefreshWorker provideOptionalTracker(Boolean enabled, e2.a_2 supplier){
        return enabled ? (GeofenceRefreshWorker) supplier.get() : null;
    }
}
