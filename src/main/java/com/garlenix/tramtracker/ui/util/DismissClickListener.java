/*
 * Cancel-button handler for the PID alarm dialog: closes the dialog held by the listener's adapter
 * and cancels the 30-second auto-dismiss timer.
 */
package com.garlenix.tramtracker.ui.util;

import android.view.View;

import java.util.Timer;

class DismissClickListener implements View.OnClickListener
{
    final Timer t;
    final AlarmLongClickListener listener;

    DismissClickListener(AlarmLongClickListener listener, Timer t)
    {
        this.listener = listener;
        this.t = t;
    }

    @Override
    public void onClick(View v)
    {
        this.listener.adapter.alarmDialog.dismiss();
        this.t.cancel();
    }
}
