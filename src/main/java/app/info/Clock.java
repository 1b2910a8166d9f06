/*
 * Puts wall-clock time and PendingIntent creation behind overridable methods, so anything that
 * takes a Clock can be handed another time source or intent builder.
 */
package app.info;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The time and the PendingIntents of the SDK, in one place so that they can be replaced
 * together.
 */
public class Clock {

    public long now() {
        // Milliseconds since the epoch; the value can jump when the device time is changed.
        return System.currentTimeMillis();
    }

    public PendingIntent create(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Flags pass through unchanged; on API 31 and later the caller must include a mutability flag.
     */
    public PendingIntent createBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
