/*
 * Closes the alarm options dialog when its cancel control is tapped, then cancels the shared timer
 * so the scheduled dismiss task is discarded and never runs afterwards.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.View;

import java.util.Timer;

class CancelAlarmClickListener implements View.OnClickListener
{
    final AlarmLongClickListener longClickListener;
    final Timer timer;

    CancelAlarmClickListener(AlarmLongClickListener longClickListener, Timer timer)
    {
        this.longClickListener = longClickListener;
        this.timer = timer;
    }

    @Override
    public void onClick(View v)
    {
        longClickListener.timetableAdapter.alertDialog.cancel();
        longClickListener.timetableAdapter.alertDialog.dismiss();

        timer.cancel();
    }

}
