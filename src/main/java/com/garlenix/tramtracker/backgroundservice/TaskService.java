/*
 * Each queued work item reloads the saved reminders from ReminderPreferences. For every due,
 * active reminder it builds and posts a high-priority notification, then deactivates and removes
 * that reminder. processReminders stores the reminder being checked in the currentReminder field,
 * and generateNotification then reads it, so the two must run in that order on the same instance.
 * The reminder type and tram class decide the notification's tap target, its text and its channel
 * sound.
 */
package com.garlenix.tramtracker.backgroundservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.garlenix.tramtracker.objects.RandomGenerator;
import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ReminderPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import resources.ColorResources;
import resources.DrawableIds;
import resources.RawResources;
import resources.StringIds;

/**
 * Runs on each minute alarm. It posts a notification for each active reminder whose time falls in
 * the current minute, or has passed while its tram is not yet due, then removes that reminder.
 */
public class TaskService extends JobIntentService {

    /**
     * Reminder currently examined by processReminders; generateNotification reads it and has no
     * other input.
     */
    Reminders currentReminder;
    ReminderPreferences reminderPreferences;
    /**
     * Raw list returned by ReminderPreferences; entries are cast to Reminders one by one.
     */
    ArrayList reminders;
    Date nowDate;
    SimpleDateFormat dateFormat;
    Date reminderDate;
    int notificationId = 0;
    /**
     * Minute resolution: two times match when they share day, month, year, hour and minute.
     */
    String datePattern = "dd-MM-yyyy HH:mm";
    /**
     * Extra name under which the reminder type is sent to TramTrackerMainActivity.
     */
    public static String sourceExtraKey = "From_Task";



    private void generateNotification() {

        Log.d(TaskService.class.getName(), "generateNotification");
        PowerManager powerManager=(PowerManager)this.getSystemService(this.POWER_SERVICE);
        PowerManager.WakeLock wakeLock=powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"tramTracker:newWakeLock");

        wakeLock.acquire();


        wakeLock.release();


        String msg = "";
        String bigPictureTitle = "tramTRACKER";
        String title = "tramTRACKER";
        // SCHEDULE_DEP_ALARM and TRAM_ALARM carry the stop, and STOP_ALARM carries the tram. Any
        // other value leaves pendingIntent null, so the notification gets no content intent.
        int reminderType = currentReminder.getREMINDER_TYPE();

        Intent intent = null;
        PendingIntent pendingIntent = null;


        switch (reminderType) {
            case Reminders.SCHEDULE_DEP_ALARM:


                // The minutes text comes from the gap between the tram's due time and the reminder
                // time; see getMinutesUntil.
                msg = "Your tram is scheduled to arrive in " + getMinutesUntil(currentReminder.getReminderTime(), currentReminder.getSetTime()) + " minutes. Check tramTRACKER for the latest real-time info.";
                title = "Tram Approaching";

                intent = new Intent(TaskService.this, TramTrackerMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("stop_info", currentReminder.getStop());
                intent.putExtra(sourceExtraKey, currentReminder.getREMINDER_TYPE());

                // A random request code keeps each notification's PendingIntent distinct, so
                // FLAG_UPDATE_CURRENT does not overwrite the stop extra of an earlier notification
                // still on screen.
                pendingIntent = PendingIntent.getActivity(this, RandomGenerator.getRandomInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                break;
            case Reminders.TRAM_ALARM:
                msg = "Your tram is scheduled to arrive in " + getMinutesUntil(currentReminder.getReminderTime(), currentReminder.getSetTime()) + " minutes. Check tramTRACKER for the latest real-time info.";
                title = "Stop Approaching";

                intent = new Intent(TaskService.this, TramTrackerMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("stop_info", currentReminder.getStop());
                intent.putExtra(sourceExtraKey, currentReminder.getREMINDER_TYPE());
                pendingIntent = PendingIntent.getActivity(this, RandomGenerator.getRandomInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                break;

            case Reminders.STOP_ALARM:
                msg = "Your Stop: " + currentReminder.getStopName() + " is approaching. Check myTRAM for the latest real-time info.";
                title = "Tram Approaching";

                intent = new Intent(TaskService.this, TramTrackerMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // STOP_ALARM reminders need a tram, because this log line dereferences it before
                // it is attached.
                Log.d(TaskService.class.getName(), "-- before sending: " + currentReminder.getTram().getHeadboardNo());

                intent.putExtra("tram_info", currentReminder.getTram());
                intent.putExtra(sourceExtraKey, currentReminder.getREMINDER_TYPE());

                pendingIntent = PendingIntent.getActivity(this, RandomGenerator.getRandomInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                break;
        }


        String channelId = this.getString(StringIds.CHANNEL_ID);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);

        // The content title is always the fixed app name; the type-specific title only becomes the
        // ticker text.
        builder.setContentTitle(bigPictureTitle).setContentText(msg).setSmallIcon(DrawableIds.NOTIFICATION_ICON).setLights(Color.GREEN, 1000, 1000)
                .setColor(ContextCompat.getColor(this, ColorResources.NOTIFICATION_COLOR)).setTicker(title).setStyle(bigTextStyle)
                .setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
        Uri defaultSoundUri;
        // Tram class 15 and CLASS_W pick their own tones, and every other class gets TONE_A.
        switch (currentReminder.getTramClass()) {
            case 15:
                Log.d(TaskService.class.getName(), "citadis");
                // Tone resources are addressed by android.resource URIs built from the package
                // name and the raw resource id.
                defaultSoundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + RawResources.TONE_CITADIS);

                break;
            case Tram.CLASS_W:
                Log.d(TaskService.class.getName(), "CLASS_W");
                defaultSoundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + RawResources.TONE_CLASS_W);

                break;
            default:
                Log.d(TaskService.class.getName(), "R.raw.a");
                defaultSoundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + RawResources.TONE_A);

        }

        // Null for an unknown reminder type, which leaves a notification with no tap action.
        builder.setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fresh random id per notification, so several reminders firing in one run stay as
        // separate notifications.
        notificationId = RandomGenerator.getRandomInt();
        String channelName = this.getString(StringIds.CHANNEL_NAME);
        // Create a notification channel
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        // The sound is set on the channel, because on Android 8 and later the channel's sound and
        // importance decide what plays; the builder's priority applies only on older versions.
        NotificationChannel mChannel =
                new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setSound(defaultSoundUri, audioAttributes);
        nm.createNotificationChannel(mChannel);
        nm.cancel(notificationId);
        nm.notify(notificationId, builder.build());
    }

    private void processReminders(Intent intent) {
        Log.d(TaskService.class.getName(), "onHandleIntent");
        reminderPreferences = new ReminderPreferences(this);
        // Reloaded on each run, so reminders added or removed since the last alarm are seen.
        reminders = reminderPreferences.getReminders();
        if (reminders != null) {
            Log.d(TaskService.class.getName(), "-- arrlst size in service: " + reminders.size());
            for (int i = 0; i < reminders.size(); i++) {
                currentReminder = (Reminders) reminders.get(i);

                // Taken per reminder, so a slow loop still compares against the current minute.
                nowDate = new Date(System.currentTimeMillis());
                reminderDate = new Date(currentReminder.getReminderTime());
                dateFormat = new SimpleDateFormat(datePattern);
                Log.d(TaskService.class.getName(), "-- nowdate: " + dateFormat.format(nowDate) + " reminddate: " + dateFormat.format(reminderDate) + " is act " + currentReminder.isActive());


                // Formatted strings are equal only within the reminder's own minute, in the
                // default time zone. A reminder whose time has passed while its tram is not yet
                // due also matches, so a late alarm still delivers it.
                if (dateFormat.format(nowDate).equals(dateFormat.format(reminderDate))
                        || (reminderDate.getTime() <= nowDate.getTime()
                            && nowDate.getTime() < currentReminder.getSetTime())) {
                    // With a reminder at 08:15:40 and a run at 08:15:02, both format to the same
                    // minute and it fires. If the run only happens at 08:17 with the tram due (set
                    // time) at 08:20, the second test, 08:15 <= 08:17 < 08:20, still fires it.
                    // Inactive reminders are skipped but stay stored, so they are checked again
                    // each minute.
                    if (currentReminder.isActive()) {
                        generateNotification();
                        // Deactivated and then removed right after notifying, so the next minute's
                        // run cannot notify it again.
                        reminderPreferences.setReminderActive(currentReminder, false);
                        reminderPreferences.removeReminder(currentReminder);
                    }
                }
            }
        } else
            Log.d(TaskService.class.getName(), "-- arrlist is null");

    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        // JobIntentService calls this on a background thread, so reading preferences and posting
        // notifications here stays off the main thread.
        Log.d(TaskService.class.getName(), "onHandleWork");
        processReminders(intent);
    }

    /**
     * Builds a Date from setTime minus reminderTime and reads its minute-of-hour field. A
     * 10-minute gap (600000 ms) yields "10" when the default zone's offset is a whole number of
     * hours.
     */
    public String getMinutesUntil(long reminderTime, long setTime) {
        Date remindDate = new Date(setTime - reminderTime);
        return String.valueOf(remindDate.getMinutes());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TaskService.class.getName(), "-- service destroyed");
    }

}
