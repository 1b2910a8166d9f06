package com.pribelix.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pribelix.android.sdk.core.payload.PayloadBuilder;
import com.pribelix.android.sdk.core.settings.SdkSettings;
import com.pribelix.android.sdk.core.analytics.session.SessionCalculator;
import com.pribelix.android.sdk.core.analytics.session.SessionStore;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ServiceReceiver extends BroadcastReceiver {
    public static String sessionStartDateExtra = "START_SESSION_DATE";
    public static String sessionEndDateExtra = "END_SESSION_DATE";
    public static String phashExtra = "PHASH";
    private String phash;
    private Date sessionStart;
    private Date sessionEnd;

    private void readSessionExtras(Intent intent) {
        // A missing extra falls back to -1 ms, so an absent start or end becomes one millisecond
        // before the epoch rather than null.
        sessionStart = new Date(intent.getLongExtra(sessionStartDateExtra, -1));
        sessionEnd = new Date(intent.getLongExtra(sessionEndDateExtra, -1));
        phash = intent.getStringExtra(phashExtra);
    }

    /**
     * Truncates toward zero and goes negative if the end precedes the start; for example, 90,500
     * ms gives 90 seconds.
     */
    private int secondsBetween(Date startDate, Date endDate) {
        long milliseconds = endDate.getTime() - startDate.getTime();
        return (int) TimeUnit.SECONDS.convert(milliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SdkSettings sdkSettings = SdkSettings.getInstance(context);
        // This must run first, because the duration and count below read the fields it sets.
        readSessionExtras(intent);
        int sessionDuration = secondsBetween(sessionStart, sessionEnd);
        int sessionCount = SessionCalculator.countSessions(sdkSettings, sessionStart, sessionEnd);
        JSONObject payload = new PayloadBuilder(sdkSettings).build();
        SessionStore.getInstance(context).recordSession(payload, phash, sessionDuration, sessionCount);
    }
}
