/*
 * Follows a reminder from the repeating minute alarm to a posted notification. The alarm is read
 * before and after a boot broadcast to show that one PendingIntent is reused. A reminder saved in
 * ReminderPreferences and the clock moved to its time make the fired alarm enqueue job 1000, which
 * JobHost.run executes with TaskService. The test checks the notification's text, its channel
 * sound, that the reminder is removed and where a tap leads. A second, late alarm with two overdue
 * reminders then shows which ones are still delivered.
 */
package com.garlenix.tramtracker.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.SystemClock;

import com.garlenix.tramtracker.JobHost;
import com.garlenix.tramtracker.StandInServers;
import com.garlenix.tramtracker.backgroundservice.TaskService;
import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.util.ReminderPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: reminders fire. The minute alarm that the app sets at its start and again at boot runs
 * AlaramReceiver, which enqueues TaskService with JobScheduler; the job posts the due reminder's
 * notification and its tap opens the on-board screen of the tram. TaskService's package is
 * instrumented so that its clock is the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garlenix.tramtracker.backgroundservice", shadows = JobHost.Recording.class)
public class ReminderAlarmTest {

    @Test
    public void bootSetsTheMinuteAlarmWhoseDueReminderNotifiesAndOpensTheTram() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (StandInServers servers = StandInServers.start()) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
            // The alarm set when the application started already exists here; its PendingIntent is
            // kept to compare with the one after boot.
            PendingIntent atStart = alarms.getScheduledAlarms().get(0).operation;
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            ScreenSteps.idleUntil(() -> true);
            // The application's alarm and the boot's are one (one PendingIntent): the later replaces the earlier.
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm minute = alarms.getScheduledAlarms().get(0);
            assertSame(atStart, minute.operation);
            // The alarm repeats every 60000 ms, that is once a minute.
            assertEquals(60000, minute.getIntervalMs());

            Tram tram = new Tram();
            tram.setVehicleNumber(1101);
            tram.setHeadboardNo("1");
            tram.setRouteNumber(1);
            Reminders reminder = new Reminders();
            reminder.setREMINDER_TYPE(Reminders.STOP_ALARM);
            reminder.setStopName("Melbourne University");
            reminder.setTram(tram);
            reminder.setTramClass(15);
            // The reminder is due five minutes ahead, and the clock is later moved to exactly this
            // time before the alarm fires.
            reminder.setReminderTime(System.currentTimeMillis() + 5 * 60000);
            reminder.setActive(true);
            new ReminderPreferences(app).addReminder(reminder);

            SystemClock.setCurrentTimeMillis(reminder.getReminderTime());
            alarms.fireAlarm(minute);
            ScreenSteps.idleUntil(() -> true);
            // Firing the alarm only enqueues work. Job 1000 is read from JobScheduler, must target
            // TaskService, and is then run by JobHost.
            JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
            assertEquals(TaskService.class.getName(), job.getService().getClassName());
            JobHost.run(job, TaskService.class);

            NotificationManager manager = app.getSystemService(NotificationManager.class);
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            Notification shown = posted.get(0);
            // For a STOP_ALARM the text names the stop.
            assertEquals("Your Stop: Melbourne University is approaching. Check myTRAM for the latest real-time info.",
                    shadowOf(shown).getContentText().toString());
            NotificationChannel channel = manager.getNotificationChannel(shown.getChannelId());
            // The channel's sound URI must end with the TONE_CITADIS raw resource name.
            assertTrue(channel.getSound().toString().endsWith("/" + resources.RawResources.TONE_CITADIS));
            // A delivered reminder is removed from the stored reminders.
            assertTrue(new ReminderPreferences(app).getReminders().isEmpty());

            shown.contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(TramTrackerMainActivity.class, tap).setup();
            OnBoardActivity onBoard = ScreenSteps.shown(3, OnBoardActivity.class);
            // The tap opens the on-board screen in tab 3, with the tram under "tram_info"
            // identified by vehicle number 1101.
            assertEquals(1101, ((Tram) onBoard.getIntent().getParcelableExtra("tram_info")).getVehicleNumber());

            // The inexact alarm runs late: one reminder's minute has passed while its tram is still 3 minutes
            // away, and it is delivered; another's tram came an hour ago, while the phone was off, and it is not.
            long now = reminder.getReminderTime() + 10 * 60000;
            // The clock is now 10 minutes past the first reminder. Museum's minute passed 2
            // minutes ago and its tram arrives in 3, so it is delivered. Flinders Street's tram
            // arrived 60 minutes ago, so it is skipped.
            SystemClock.setCurrentTimeMillis(now);
            new ReminderPreferences(app).addReminder(reminder("Museum", now - 2 * 60000, now + 3 * 60000));
            new ReminderPreferences(app).addReminder(reminder("Flinders Street", now - 65 * 60000, now - 60 * 60000));
            alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
            ScreenSteps.idleUntil(() -> true);
            JobHost.run(app.getSystemService(JobScheduler.class).getPendingJob(1000), TaskService.class);
            posted = shadowOf(manager).getAllNotifications();
            // The count includes the earlier notification, so the two are the first reminder's and
            // Museum's. None may name Flinders Street.
            assertEquals(2, posted.size());
            for (Notification each : posted) {
                assertFalse(shadowOf(each).getContentText().toString().contains("Flinders Street"));
            }
        }
    }

    /**
     * Builds an active STOP_ALARM reminder for tram 1101. setSetTime carries the tram's arrival
     * time, which decides whether a late reminder is still delivered.
     */
    private static Reminders reminder(String stopName, long reminderTime, long arrivalTime) {
        Tram tram = new Tram();
        tram.setVehicleNumber(1101);
        tram.setHeadboardNo("1");
        tram.setRouteNumber(1);
        Reminders reminder = new Reminders();
        reminder.setREMINDER_TYPE(Reminders.STOP_ALARM);
        reminder.setStopName(stopName);
        reminder.setTram(tram);
        reminder.setTramClass(15);
        reminder.setReminderTime(reminderTime);
        reminder.setSetTime(arrivalTime);
        reminder.setActive(true);
        return reminder;
    }
}
