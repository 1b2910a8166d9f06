/*
 * Turns a broadcast describing one finished session into a recorded session. onReceive first
 * copies the start time, end time and phash extras into fields. It then derives the duration in
 * seconds and a session count from those dates, builds a JSON session body that also carries the
 * stored average session length, and passes everything to SessionTracker.
 */
package com.pribelix.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.info.AppInfo;
import app.info.DeviceInfo;
import app.rich.api.RequestBodyBuilder;
import app.session.SessionTracker;
import app.storage.LocalStorage;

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
        // A missing time extra falls back to -1 ms; if both are missing, the computed duration is
        // 0.
        sessionStart = new Date(intent.getLongExtra(sessionStartDateExtra, -1));
        sessionEnd = new Date(intent.getLongExtra(sessionEndDateExtra, -1));
        phash = intent.getStringExtra(phashExtra);
    }

    private int secondsBetween(Date startDate, Date endDate) {
        // For example, a start of 1000 ms and an end of 61000 ms give 60000 ms, which converts to
        // 60 seconds; whole seconds are kept by truncation.
        long milliseconds = endDate.getTime() - startDate.getTime();
        return (int) TimeUnit.SECONDS.convert(milliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalStorage sdkSettings = LocalStorage.getInstance(context);
        // This must run before the next lines, which read the fields it sets.
        readSessionExtras(intent);
        int sessionDuration = secondsBetween(sessionStart, sessionEnd);
        int sessionCount = SessionTracker.countSessions(sdkSettings, sessionStart, sessionEnd);
        JSONObject payload = new RequestBodyBuilder(sdkSettings, new DeviceInfo(context), new AppInfo(context))
                .buildSessionBody(phash, sessionDuration, sdkSettings.getAverageSessionLength());
        SessionTracker.getInstance(context).recordSession(payload, phash, sessionDuration, sessionCount);
    }
}
