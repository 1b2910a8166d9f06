package app.notifications;

import com.evernote.android.job.Job;

public class NotificationJobCreator implements Z.a_2 {
    @Override
    public Job a(String tag) {
        tag.hashCode();
        // Only the two job tags map to new instances. Any other tag yields null.
        if (!tag.equals("com.pribelix.LOCAL_NOTIFICATION_JOB_TAG")) {
            if (!tag.equals("com.pribelix.GEOFENCE_TRANSITION_JOB_TAG")) {
                return null;
            }
            return new GeofenceTransitionJob();
        } else {
            return new LocalNotificationJob();
        }
    }
}
