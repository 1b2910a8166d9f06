/*
 * Receives the repeating alarm broadcast and enqueues TaskService work, but only when the intent's
 * extra under the shared key holds that same key string. BootCompelteReceiver puts that key-value
 * pair on the alarm intent through Companion.getKey, so both sides read one constant.
 */
package com.garlenix.tramtracker.backgroundservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.core.app.JobIntentService;

public final class AlaramReceiver extends BroadcastReceiver {

    /**
     * Job id passed to enqueueWork; JobIntentService expects one id for all work queued to
     * TaskService.
     */
    private final int requestCode = 1000;

    public AlaramReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        Log.d(AlaramReceiver.class.getName(), "AlaramReceiver onReceive");
        Bundle extras = intent.getExtras();
        // Throws if the broadcast carries no extras, so a bare intent stops here before the key
        // check.
        Intrinsics.checkNotNull(extras);

        if (Intrinsics.areEqual(extras.getString(extraKey), extraKey)) {
            Intent serviceIntent = new Intent(context, TaskService.class);
            JobIntentService.enqueueWork(context, TaskService.class, requestCode, serviceIntent);
        }
    }

    public static final AlaramReceiver.Companion Companion = new AlaramReceiver.Companion((DefaultConstructorMarker) null);
    private static final String extraKey;

    static {
        extraKey = "com.test.backgroudservice";
    }

    public static final class Companion {

        /**
         * Returns the key that senders must use as both the extra name and its value.
         */
        public final String getKey() {
            return AlaramReceiver.extraKey;
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }


}
