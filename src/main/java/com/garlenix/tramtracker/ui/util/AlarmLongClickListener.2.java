package com.garlenix.tramtracker.ui.util;

import android.text.format.DateFormat;
import android.view.View;

import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ResourceIds.StringIds;

import java.text.SimpleDateFormat;
import java.util.Timer;

/**
 * Handles a long press on a timetable row by building the alarm dialog for that tram and wiring
 * its buttons.
 */
class AlarmLongClickListener implements View.OnLongClickListener
{

    final Tram tram;
    final TramArrivalAdapter2 adapter;

    AlarmLongClickListener(TramArrivalAdapter2 adapter, Tram tram)
    {
        this.adapter = adapter;
        this.tram = tram;
    }

    @Override
    public boolean onLongClick(View v)
    {
        Timer timer = new Timer();
        // The dialog closes by itself after 30 seconds unless a button cancels this timer first.
        timer.schedule(new DismissAlarmTask(this, timer), 30000L);

        // Stored on the adapter so the dismiss task and both button listeners reach the same
        // dialog.
        this.adapter.alertDialog = new RadioOptionsDialog(TramTrackerMainActivity.instance);
        this.adapter.alertDialog.setTitle("Tram Alarm");

        String time;

        // date format
        if (DateFormat.is24HourFormat(adapter.activity))
        {
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    adapter.activity.getResources().getString(StringIds.alarm_time_format_24h));
            time = timeFormat.format(tram.getArrivalTime());
        }
        else
        {
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    adapter.activity.getResources().getString(StringIds.alarm_time_format_12h));
            time = timeFormat.format(tram.getArrivalTime());
        }

        adapter.alertDialog.messageView
                .setText("Your tram is predicted to arrive at " + this.adapter.stop.getStopDescription()
                        + " at " + time
                        + ".\n\nHow long before the estimated arrival time would you like to be alerted?"
                        + "\n\nIf there are disruptions on your route, please check and rely on real-time information.");

        // Both buttons share this timer so either can stop the auto-dismiss.
        this.adapter.alertDialog.cancelButton.setOnClickListener(new CancelAlarmClickListener(this,
                timer));
        this.adapter.alertDialog.confirmButton.setOnClickListener(new ConfirmAlarmClickListener(
                this, timer));

        this.adapter.alertDialog.show();

        // Consumes the long press.
        return true;
    }

}
