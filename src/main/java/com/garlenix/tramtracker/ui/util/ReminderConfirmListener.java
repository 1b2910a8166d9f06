/*
 * Handles the OK button of the stop-alarm dialog and reads the adapter and the arrival held by the
 * StopLongClickListener that opened it. It checks the remaining time again, then builds a
 * stop-alarm Reminders record from the stop, the route and the tram. The record is saved unless
 * ReminderPreferences reports a duplicate. A successful save also shows the alert-time toast and,
 * if the activity's tutorial is pending, dismisses its tip and turns on the my-tram tutorial flag.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.DialogInterface;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

class ReminderConfirmListener implements DialogInterface.OnClickListener {
    final StopLongClickListener longClickListener;

    ReminderConfirmListener(StopLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Repeats the long-press check because the arrival may have come within two minutes while
        // the dialog was open.
        boolean enoughTime = longClickListener.adapter.hasEnoughTimeForAlarm(longClickListener.time);
        if (enoughTime) {

            Reminders reminder = new Reminders();
            reminder.setActive(true);
            reminder.setDirection(longClickListener.time.getStop().getCityDirection());
            reminder.setREMINDER_TYPE(Reminders.STOP_ALARM);
            reminder.setRoute(longClickListener.adapter.timeResult.getRoute().getRouteNumber());
            reminder.setSetTime(longClickListener.time.getArrivalTime().getTime());
            reminder.setStopName(longClickListener.time.getStop().getStopName());
            // The reminder's tracker id is filled from the stop number.
            reminder.setTrackerID(longClickListener.time.getStop().getStopNumber());
            reminder
                    .setReminderTime(Reminders
                            .getStopAlarmReminderTime(longClickListener.time.getArrivalTime()));

            boolean isFTZ = longClickListener.time.getStop().IsInFreeZone();
            reminder.setFreeTramZone(isFTZ);
            System.out.println("-- tram headboard number: " + longClickListener.adapter.timeResult.getTram().getHeadboardNo());
            reminder.setTram(longClickListener.adapter.timeResult.getTram());

            reminder.setTramClass(longClickListener.adapter.timeResult.getTram().getTramClass());

            // The adapter's ReminderPreferences is replaced with a new instance before the
            // duplicate check and the save.
            longClickListener.adapter.reminderPrefs = new ReminderPreferences(longClickListener.adapter.activity);

            // For a duplicate only a toast is shown: nothing is saved and the tutorial step does
            // not run.
            if (longClickListener.adapter.reminderPrefs.isDuplicate(reminder))
                Toast.makeText(TramTrackerMainActivity.instance,
                        "Duplicate Reminder", Toast.LENGTH_LONG).show();
            else {
                longClickListener.adapter.reminderPrefs.addReminder(reminder);
                longClickListener.adapter.showAlarmToast(longClickListener.time);

                // Runs only after a non-duplicate save while the tip is pending; clearing
                // isTutorialPending keeps it from running a second time.
                if (longClickListener.adapter.activity.isTutorialPending) {
                    longClickListener.adapter.activity.dismissTutorialTip();
                    longClickListener.adapter.activity.isTutorialPending = false;
                    TutorialPreferences prefs = new TutorialPreferences(longClickListener.adapter.activity);
                    prefs.setMyTramEnabled(true);
                    String message = "Thank you for completing this tutorial. Get more tutorials in the tram arrival screen, Timetables and my tramTRACKER.";
                    Toast.makeText(longClickListener.adapter.activity, message, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(TramTrackerMainActivity.instance, longClickListener.adapter.tooCloseMessage,
                    Toast.LENGTH_LONG).show();
        }
    }
}
