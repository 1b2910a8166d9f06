/*
 * Handles the confirm tap of the alarm options dialog. It maps the checked radio button to a lead
 * time and checks that the tram is far enough away. It then builds a scheduled-departure reminder
 * from the adapter's stop and route and the tram, and stores it unless ReminderPreferences reports
 * an equal one. All state lives on the TramArrivalAdapter2 reached through the long-click
 * listener, so that adapter's package-visible fields are read and written here. The shared timer
 * is cancelled at the end of every path.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.View;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Reminders;
import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ResourceIds.ViewIds;

import java.util.Timer;

class ConfirmAlarmClickListener implements View.OnClickListener
{

    final AlarmLongClickListener longClickListener;
    final Timer timer;

    ConfirmAlarmClickListener(AlarmLongClickListener longClickListener, Timer timer)
    {
        this.longClickListener = longClickListener;
        this.timer = timer;
    }

    @Override
    public void onClick(View v)
    {
        TramArrivalAdapter2 adapter = this.longClickListener.timetableAdapter;
        Tram tram = this.longClickListener.tram;

        // If the checked id matches none of the three options, alertMinutes keeps whatever value
        // the adapter already held.
        int selectedRadioButtonId = adapter.alertDialog.optionGroup.getCheckedRadioButtonId();

        if (selectedRadioButtonId == ViewIds.option1)
        {
            adapter.alertMinutes = 5L;
        }
        else if (selectedRadioButtonId == ViewIds.option2)
        {
            adapter.alertMinutes = 10L;
        }
        else if (selectedRadioButtonId == ViewIds.option3)
        {
            adapter.alertMinutes = 20L;
        }

        // canSetAlarm needs more than alertMinutes between now and arrival: a tram 12 minutes away
        // passes with 10 (720000 > 600000 ms) and fails with 20.
        boolean canSetAlarm = adapter.canSetAlarm(tram);
        if (canSetAlarm)
        {
            adapter.pendingReminder = new Reminders();
            adapter.pendingReminder.setActive(true);
            adapter.pendingReminder.setDirection(adapter.route.getDestination());
            adapter.pendingReminder.setREMINDER_TYPE(Reminders.SCHEDULE_DEP_ALARM);
            adapter.pendingReminder.setReminderTime(Reminders.getScheduleAlarmReminderTime(
                    tram.getArrivalTime(), adapter.alertMinutes));
            adapter.pendingReminder.setRoute(adapter.route.getRouteNumber());
            adapter.pendingReminder.setSetTime(tram.getArrivalTime().getTime());
            adapter.pendingReminder.setStopName(adapter.stop.getStopName());
            adapter.pendingReminder.setTrackerID(String.valueOf(adapter.stop.getTrackerID()));
            adapter.pendingReminder.setTramClass(0);
            adapter.pendingReminder.setFreeTramZone(adapter.stop.IsInFreeZone());
            adapter.pendingReminder.setStop(adapter.stop);

            // A fresh ReminderPreferences for the current activity replaces the adapter's one
            // before the duplicate check and the store below.
            adapter.reminderPrefs = new ReminderPreferences(adapter.activity);

            boolean reminderDuplicate = adapter.reminderPrefs
                    .isDuplicate(adapter.pendingReminder);
            // On a duplicate the dialog is not dismissed, so another option can still be picked.
            if (reminderDuplicate)
            {
                Toast.makeText(TramTrackerMainActivity.instance, "Duplicate alarm",
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                adapter.reminderPrefs.addReminder(adapter.pendingReminder);
                adapter.alertDialog.dismiss();
                adapter.showAlarmSetMessage(adapter.pendingReminder);

                // Setting an alarm here ends an active tutorial: its tooltip is hidden, the flag
                // is cleared and the scheduled-departure flag is set in TutorialPreferences.
                if (adapter.activity.tutorialActive)
                {
                    adapter.activity.hideTutorialTooltip();
                    adapter.activity.tutorialActive = false;
                    TutorialPreferences prefs = new TutorialPreferences(adapter.activity);
                    prefs.setScheduleDepartureEnabled(true);
                    Toast.makeText(
                            adapter.activity,
                            "Thank you for completing this tutorial. Get more tutorials in the tram arrival screen, my tramTRACKER and myTRAM.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            Toast.makeText(
                    TramTrackerMainActivity.instance,
                    "You can't set this alarm as your tram is due to arrive within "
                            + adapter.alertMinutes + " minutes.", Toast.LENGTH_SHORT).show();
        }

        // Runs on every outcome, so the auto-dismiss task never fires after a confirm tap, even
        // when the dialog was left open.
        timer.cancel();
    }

}
