/*
 * Handles a long press on a tram's arrival area by building a reminder dialog, filling its message
 * with the tram's predicted arrival at the stop in the device's 12- or 24-hour clock, and wiring
 * its buttons. The listener holds one of two things: the PID adapter with its row holder and
 * captured minutes, or a timetable adapter. Which path runs depends on whether the timetable
 * adapter is non-null. The dialog is stored on the adapter, where the button listeners and the
 * timer task reach it through this listener. One Timer per press closes the dialog after 30
 * seconds unless a button cancels it first.
 */
package com.garlenix.tramtracker.ui.util;

import android.text.format.DateFormat;
import android.view.View;

import com.garlenix.tramtracker.objects.Tram;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.ResourceIds.StringIds;

import java.text.SimpleDateFormat;
import java.util.Timer;

/**
 * Long-press handler on a row's arrival area. It opens the reminder dialog for the tram and
 * minutes captured when the row was bound.
 * It serves both arrival adapters: built with a TramArrivalAdapter (PID rows) it offers 2, 5 and
 * 10 minutes; built with a TramArrivalAdapter2 (timetable rows) it builds the alarm dialog for that
 * tram with the dialog's own options (5, 10 and 20 minutes) and wires its buttons.
 */
class AlarmLongClickListener implements View.OnLongClickListener
{
    /**
     * Row whose minutes text is read at the moment of the press; null on the timetable path.
     */
    final TramArrivalAdapter.TramRowHolder holder;
    final TramArrivalAdapter adapter;
    /**
     * Minutes to arrival as of binding, quoted in the refusal message when the alarm is too close;
     * 0 on the timetable path.
     */
    final int minutesUntilArrival;
    final Tram tram;
    /**
     * Non-null only when built with the timetable constructor, and onLongClick branches on it, so
     * the PID-only fields are null whenever this is set.
     */
    final TramArrivalAdapter2 timetableAdapter;

    AlarmLongClickListener(TramArrivalAdapter adapter, TramArrivalAdapter.TramRowHolder holder, Tram tram, int minutesUntilArrival)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.tram = tram;
        this.minutesUntilArrival = minutesUntilArrival;
        this.timetableAdapter = null;
    }

    AlarmLongClickListener(TramArrivalAdapter2 adapter, Tram tram)
    {
        this.timetableAdapter = adapter;
        this.tram = tram;
        this.adapter = null;
        this.holder = null;
        this.minutesUntilArrival = 0;
    }

    /**
     * For PID rows the interval is later checked against the minutes text as it reads at the
     * press, which can be newer than minutesUntilArrival.
     */
    @Override
    public boolean onLongClick(View v)
    {
        if (timetableAdapter != null)
        {
            return onTimetableLongClick(v);
        }
        // Text that is not a plain integer, such as the arrival-now string or the time written for
        // trams more than 60 minutes away, parses as 0, and SetAlarmClickListener then refuses
        // every interval.
        final int selectedMinutes = adapter.parseMinutes(holder.minutesText);
        // A new dialog replaces any earlier one on the adapter; the cancel, confirm and timeout
        // handlers act on whichever dialog the adapter holds when they run.
        this.adapter.alarmDialog = new RadioOptionsDialog(TramTrackerMainActivity.instance);

        // The task closes the dialog after 30000 ms, and the same timer goes to both buttons so
        // cancel or a stored reminder can stop it.
        final Timer t = new Timer();
        t.schedule(new DismissDialogTask(this,t), 30000L);

        // Labels only: SetAlarmClickListener maps the checked radio id to 2, 5 or 10, so a label
        // change needs the same change there.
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

        // The branches differ only in the pattern resource, chosen by the device's clock setting.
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
        // selectedMinutes is fixed here, so a later rebind of the row does not change the value
        // the confirm button checks.
        this.adapter.alarmDialog.confirmButton.setOnClickListener(new SetAlarmClickListener(this, selectedMinutes, t));

        this.adapter.alarmDialog.show();

        return true;
    }

    /**
     * Uses the same message and 30-second timeout as the PID path, but the dialog lives in the
     * timetable adapter's alertDialog and its own cancel and confirm handlers receive this timer.
     */
    private boolean onTimetableLongClick(View v)
    {
        Timer timer = new Timer();
        timer.schedule(new DismissAlarmTask(this, timer), 30000L);

        this.timetableAdapter.alertDialog = new RadioOptionsDialog(TramTrackerMainActivity.instance);
        this.timetableAdapter.alertDialog.setTitle("Tram Alarm");

        String time;

        // date format
        if (DateFormat.is24HourFormat(timetableAdapter.activity))
        {
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    timetableAdapter.activity.getResources().getString(StringIds.alarm_time_format_24h));
            time = timeFormat.format(tram.getArrivalTime());
        }
        else
        {
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    timetableAdapter.activity.getResources().getString(StringIds.alarm_time_format_12h));
            time = timeFormat.format(tram.getArrivalTime());
        }

        timetableAdapter.alertDialog.messageView
                .setText("Your tram is predicted to arrive at " + this.timetableAdapter.stop.getStopDescription()
                        + " at " + time
                        + ".\n\nHow long before the estimated arrival time would you like to be alerted?"
                        + "\n\nIf there are disruptions on your route, please check and rely on real-time information.");

        this.timetableAdapter.alertDialog.cancelButton.setOnClickListener(new CancelAlarmClickListener(this,
                timer));
        this.timetableAdapter.alertDialog.confirmButton.setOnClickListener(new ConfirmAlarmClickListener(
                this, timer));

        this.timetableAdapter.alertDialog.show();

        return true;
    }
}
