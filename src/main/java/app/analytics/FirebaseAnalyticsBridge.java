/*
 * Wraps one process-wide AppMeasurementSdk behind the bridge contract. getInstance builds that SDK
 * lazily once and caches the bridge, so later calls get the cached object and their arguments only
 * go through the null checks. Events and user properties reach the SDK only after the origin and
 * name checks pass; otherwise they are dropped silently. Listeners live in a concurrent map keyed
 * by origin, which blocks a second registration for the same origin.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import L0.c_2;
import L0.e_2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbr;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAnalyticsBridge implements AnalyticsBridge {
    /**
     * Volatile so that the unlocked first null check in getInstance sees a fully built bridge
     * published by another thread.
     */
    private static volatile AnalyticsBridge instance = null;
    final AppMeasurementSdk measurementSdk;
    final Map listeners;

    FirebaseAnalyticsBridge(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.measurementSdk = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsBridge getInstance(J0.d_2 firebaseApp, Context context, f1.d_2 deferredRegistry) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(deferredRegistry);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the outer test skips the lock once the bridge exists, and the
        // inner test stops two threads that both saw null from creating two SDKs.
        if (instance == null) {
            synchronized (FirebaseAnalyticsBridge.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.t()) {
                        deferredRegistry.a(J0.a_2.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.s());
                    }
                    instance = new FirebaseAnalyticsBridge(zzbr.zza(context, (String) null, (String) null, (String) null, bundle).zzb());
                }
            }
        }
        return instance;
    }

    private boolean isListenerRegistered(String str) {
        // True only for a non-empty origin that maps to a stored wrapper; an empty string always
        // counts as unregistered.
        return (str.isEmpty() || !this.listeners.containsKey(str) || this.listeners.get(str) == null) ? false : true;
    }

    @Override
    public Subscription registerListener(String str, AnalyticsListener analyticsListener) {
        Preconditions.checkNotNull(analyticsListener);
        if (!L0.a_2.a(str)) {
            return null;
        }
        if (isListenerRegistered(str)) {
            return null;
        }
        AppMeasurementSdk appMeasurementSdk = this.measurementSdk;
        Object obj = null;
        // Only these three origins get a wrapper; any other origin that passed the checks above
        // yields null and stores nothing.
        if ("fiam".equals(str)) {
            obj = new c_2(appMeasurementSdk, analyticsListener);
        } else if ("crash".equals(str) || "clx".equals(str)) {
            obj = new e_2(appMeasurementSdk, analyticsListener);
        }
        if (obj != null) {
            this.listeners.put(str, obj);
            return new Subscription() {
            };
        }
        return null;
    }

    @Override
    public void setUserProperty(String str, String str2, Object obj) {
        if (L0.a_2.a(str) && L0.a_2.d(str, str2)) {
            this.measurementSdk.setUserProperty(str, str2, obj);
        }
    }

    @Override
    public void logEvent(String str, String str2, Bundle bundle) {
        // A missing bundle becomes an empty one, so the validators and the SDK receive a non-null
        // bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (L0.a_2.a(str) && L0.a_2.b(str2, bundle)) {
            if (!L0.a_2.e(str, str2, bundle)) {
                return;
            }
            L0.a_2.g(str, str2, bundle);
            this.measurementSdk.logEvent(str, str2, bundle);
        }
    }

}
