/*
 * Timer task that fires once, 30 seconds after a long press, closing the adapter's alarm dialog
 * and cancelling its timer.
 */
package com.garlenix.tramtracker.ui.util;

import java.util.Timer;
import java.util.TimerTask;

class DismissDialogTask extends TimerTask
{
    final Timer t;
    final AlarmLongClickListener listener;

    DismissDialogTask(AlarmLongClickListener listener, Timer t) {
        this.listener = listener;
        this.t = t;
    }

    @Override
    public void run() {
        this.listener.adapter.alarmDialog.dismiss();
        this.t.cancel();
    }
}
