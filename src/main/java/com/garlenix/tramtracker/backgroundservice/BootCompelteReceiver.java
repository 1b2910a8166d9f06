/*
 * Schedules a repeating wake-up alarm that broadcasts to AlaramReceiver every minute, starting at
 * the next whole minute. It does this after boot and after the system clock is changed, so the
 * schedule follows the new time.
 */
package com.garlenix.tramtracker.backgroundservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class BootCompelteReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent alarmPendingIntent;
    private Intent alarmIntent;

    private void scheduleAlarm(Context context) {
        System.out.println("-- strt the alarm fro broadcast: ");
        // first alarm at the start of the next minute, then every minute
        long delay = 60000 - (new Date().getSeconds() * 1000);
        long schedule = System.currentTimeMillis() + delay;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(context, AlaramReceiver.class);
        // Key used as both name and value, which is what AlaramReceiver compares before starting
        // work.
        alarmIntent.putExtra(AlaramReceiver.Companion.getKey(), AlaramReceiver.Companion.getKey());
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
        // call, so setRepeating replaces the earlier alarm instead of adding another.
        alarmPendingIntent = PendingIntent.getBroadcast(context, 99150, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, schedule, 60000, alarmPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("-- action: " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            System.out.println("-- boot Completed");
            scheduleAlarm(context);

        }
        if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            System.out.println("-- time changed");
            scheduleAlarm(context);
        }


    }

}
