package com.garlenix.tramtracker.ui.util;

import android.text.format.DateFormat;
import android.view.View;

import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.text.SimpleDateFormat;
import java.util.Timer;

/**
 * Long-press handler on a row's arrival area. It opens the reminder dialog for the tram and
 * minutes captured when the row was bound.
 */
class AlarmLongClickListener implements View.OnLongClickListener
{
    final TramArrivalAdapter.TramRowHolder holder;
    final TramArrivalAdapter adapter;
    final int minutesUntilArrival;
    final Tram tram;

    AlarmLongClickListener(TramArrivalAdapter adapter, TramArrivalAdapter.TramRowHolder holder, Tram tram, int minutesUntilArrival)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.tram = tram;
        this.minutesUntilArrival = minutesUntilArrival;
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Read from the text shown at press time, not from minutesUntilArrival. It is 0 when the
        // text isn't a number.
        final int selectedMinutes = adapter.parseMinutes(holder.minutesText);
        // The dialog is stored on the adapter so the timer task and both buttons reach the same
        // instance. A new press replaces it.
        this.adapter.alarmDialog = new RadioOptionsDialog(TramTrackerMainActivity.instance);

        // 30000 ms = 30 s auto-dismiss. Both buttons cancel this timer on their own paths.
        final Timer t = new Timer();
        t.schedule(new DismissDialogTask(this,t), 30000L);

        this.adapter.alarmDialog.option1.setText("2 minutes");
        this.adapter.alarmDialog.option2.setText("5 minutes");
        this.adapter.alarmDialog.option3.setText("10 minutes");
        this.adapter.alarmDialog.setTitle("Tram Alarm");
        DebugLog.log("Stop in pid adap: --  "
                + this.adapter.stop
                .toString());

        SimpleDateFormat formatter;
        String startTimeFormat;
        String startTime;

        // The message shows the tram's predicted arrival time, not the reminder time.
        if (DateFormat
                .is24HourFormat(this.adapter.activity)) {
            startTimeFormat = this.adapter.activity
                    .getResources().getString(
                            R.string.alarm_time_format_24);
            formatter = new SimpleDateFormat(
                    startTimeFormat);
            startTime = formatter.format(tram
                    .getArrivalTime());
        } else {
            startTimeFormat = this.adapter.activity
                    .getResources().getString(
                            R.string.alarm_time_format_12);
            formatter = new SimpleDateFormat(
                    startTimeFormat);
            startTime = formatter.format(tram
                    .getArrivalTime());
        }
        this.adapter.alarmDialog.messageView.setText("Your tram is predicted to arrive at " + adapter.stop.getStopDescription() +
                " at " +
                startTime + ".\n\nHow long before the estimated arrival time would you like to be alerted?\n\nIf there are disruptions on your route, please check and rely on real-time information.");
        this.adapter.alarmDialog.cancelButton.setOnClickListener(new DismissClickListener(this,t));
        this.adapter.alarmDialog.confirmButton.setOnClickListener(new SetAlarmClickListener(this, selectedMinutes, t));

        this.adapter.alarmDialog.show();

        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
