/*
 * Timer task that closes the alarm options dialog when its scheduled time comes, then cancels its
 * own timer so the timer thread ends after this run.
 */
package com.garlenix.tramtracker.ui.util;

import java.util.Timer;
import java.util.TimerTask;

class DismissAlarmTask extends TimerTask
{

    final AlarmLongClickListener longClickListener;
    final Timer timer;

    DismissAlarmTask(AlarmLongClickListener longClickListener, Timer timer)
    {
        this.longClickListener = longClickListener;
        this.timer = timer;
    }

    @Override
    public void run()
    {
        longClickListener.timetableAdapter.alertDialog.dismiss();
        this.timer.cancel();
    }

}
