/*
 * Handles a long press on an on-board stop row by offering a stop alarm for that row's arrival. It
 * holds the adapter and the arrival, which ReminderConfirmListener and ReminderCancelListener read
 * later. With more than two whole minutes to go it builds a confirm dialog on the adapter's
 * alarmDialog field; otherwise it shows the adapter's too-close toast.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.PredictedArrivalTime;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

class StopLongClickListener implements View.OnLongClickListener {
    final OnBoardStopsAdapter adapter;
    final PredictedArrivalTime time;

    StopLongClickListener(OnBoardStopsAdapter adapter, PredictedArrivalTime time) {
        this.adapter = adapter;
        this.time = time;
    }


    @Override
    public boolean onLongClick(View v) {
        boolean enoughTimeForAlarm = adapter.hasEnoughTimeForAlarm(time);
        if (enoughTimeForAlarm) {
            adapter.alarmDialog = new AlertDialog.Builder(TramTrackerMainActivity.instance);

            adapter.alarmDialog.setTitle("Stop Alarm");
            // The time in the message comes from arrivalText, so for the next stop with a
            // destination set it is a label rather than a clock time.
            String message = "You tram is predicted to arrive at "
                    + time.getStop().getStopDescription() + " at "
                    + adapter.arrivalText(time)
                    + ".\n\nWould you like to be alerted 2 minutes before the estimated arrival time?"
                    + "\n\nIf there are disruptions on your route, please check and rely on real-time information via myTRAM.";

            adapter.alarmDialog.setMessage(message);
            adapter.alarmDialog.setPositiveButton("OK",
                    new ReminderConfirmListener(this)
            );

            adapter.alarmDialog.setNegativeButton("Cancel",
                    new ReminderCancelListener(this)
            );

            AlertDialog alert = adapter.alarmDialog.create();
            // A touch outside the dialog does not dismiss it.
            alert.setCanceledOnTouchOutside(false);
            alert.show();

        } else {
            Toast.makeText(TramTrackerMainActivity.instance, adapter
                    .tooCloseMessage, Toast.LENGTH_LONG).show();
        }
        // Returns true in both branches, so the long press is consumed and no click follows it.
        return true;
    }
}
