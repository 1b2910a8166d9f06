/*
 * Closes the stop-alarm dialog when its Cancel button is pressed, and no reminder is created.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.DialogInterface;

class ReminderCancelListener implements DialogInterface.OnClickListener {
    final StopLongClickListener longClickListener;

    ReminderCancelListener(StopLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
