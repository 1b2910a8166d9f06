/*
 * Confirm-button handler for the PID alarm dialog. It turns the checked radio button into the
 * adapter's selectedInterval. It builds a reminder only when the minutes read at the long press
 * exceed that interval. The reminder is saved through the adapter's reminder preferences unless an
 * identical one exists. After saving, the dialog closes, a confirmation toast shows, and a
 * tutorial running at step 2 or later is finished.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.View;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.Timer;

class SetAlarmClickListener implements View.OnClickListener
{
    final int selectedMinutes;
    final Timer t;
    final AlarmLongClickListener listener;

    SetAlarmClickListener(AlarmLongClickListener listener, int selectedMinutes, Timer t) {
        this.listener = listener;
        this.selectedMinutes = selectedMinutes;
        this.t = t;
    }

    @Override
    public void onClick(View v)
    {
        // If no option is checked, no branch matches and selectedInterval keeps whatever an
        // earlier confirmation left, 0 on a new adapter.
        int selectedId = this.listener.adapter.alarmDialog.optionGroup.getCheckedRadioButtonId();

        if (selectedId == R.id.option1) {
            this.listener.adapter.selectedInterval = 2;
        } else if (selectedId == R.id.option2) {
            this.listener.adapter.selectedInterval = 5;
        } else if (selectedId == R.id.option3) {
            this.listener.adapter.selectedInterval = 10;
        }

        System.out.println("-- minutes: " + selectedMinutes);

        String text;
        // Strict comparison: with 7 minutes and the 5-minute option the alarm is accepted; with 5
        // minutes and the same option it is refused.
        if (this.listener.adapter.isAfterInterval(selectedMinutes)) {
            // The reminder is built on the adapter's shared field before the duplicate check, so
            // even a rejected duplicate replaces the adapter's last reminder.
            this.listener.adapter.reminder = new Reminders();
            this.listener.adapter.reminder.setActive(true);
            this.listener.adapter.reminder.setDirection(this.listener.adapter.stop.getCityDirection());
            this.listener.adapter.reminder.setFreeTramZone(this.listener.adapter.stop.IsInFreeZone());
            this.listener.adapter.reminder.setREMINDER_TYPE(Reminders.TRAM_ALARM);
            this.listener.adapter.reminder.setReminderTime(Reminders.getStopAlarmReminderTime(
                    this.listener.tram.getArrivalTime(),
                    this.listener.adapter.selectedInterval));
            this.listener.adapter.reminder.setRoute(this.listener.tram.getHeadboardNo());
            this.listener.adapter.reminder.setSetTime(this.listener.tram.getArrivalTime().getTime());
            this.listener.adapter.reminder.setStopName(this.listener.adapter.stop.getStopName());
            this.listener.adapter.reminder.setTrackerID(String
                    .valueOf(this.listener.adapter.stop.getTrackerID()));
            this.listener.adapter.reminder.setTramClass(this.listener.tram.getTramClass());
            this.listener.adapter.reminder.setStop(this.listener.adapter.stop);

            // On a duplicate only a toast shows and the dialog stays open.
            if (this.listener.adapter.reminderPreferences.isDuplicate(this.listener.adapter.reminder)) {
                text = "Duplicate alarm";
                Toast.makeText(TramTrackerMainActivity.instance, text,
                        Toast.LENGTH_LONG).show();
            } else {
                this.listener.adapter.reminderPreferences.addReminder(this.listener.adapter.reminder);
                this.listener.adapter.alarmSet = true;

                this.listener.adapter.alarmDialog.dismiss();
                // The confirmation toast takes its time from the reminder just saved.
                this.listener.adapter.showAlarmConfirmation(this.listener.minutesUntilArrival, this.listener.adapter.reminder);

                // Setting an alarm ends a tutorial at step 2 or beyond: the running flag is
                // cleared, the PID tutorial is marked in preferences, tooltips are removed and a
                // closing toast shows.
                if (this.listener.adapter.activity.tutorialRunning && this.listener.adapter.activity.tutorialStep >= 2) {
                    this.listener.adapter.activity.tutorialRunning = false;

                    TutorialPreferences prefs = new TutorialPreferences(this.listener.adapter.activity);
                    prefs.setPidEnabled(true);

                    this.listener.adapter.activity.dismissTooltips();

                    String message = "Thank you for completing this tutorial. Get more tutorials in my tramTRACKER, myTRAM and Timetables.";

                    Toast.makeText(this.listener.adapter.activity, message, Toast.LENGTH_LONG).show();
                }
            }

            // Reached for both the duplicate and the saved case, so the auto-dismiss stops either
            // way; on the refusal branch below the timer keeps running and still closes the
            // dialog.
            t.cancel();
        } else {
            // Quotes the minutes captured at bind time, which can differ from the selectedMinutes
            // that failed the check.
            text = ("You can't set this alarm as your tram is due to arrive within " + listener.minutesUntilArrival + " minutes.");

            Toast.makeText(TramTrackerMainActivity.instance, text,
                    Toast.LENGTH_LONG).show();
        }
    }
}
