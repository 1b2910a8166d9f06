/*
 * Maps job tags to job classes for the job library: one tag yields a local notification job and
 * the other a geofence transition job.
 */
package app.notifications;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class NotificationJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        tag.hashCode();
        if (!tag.equals("com.pribelix.LOCAL_NOTIFICATION_JOB_TAG")) {
            if (!tag.equals("com.pribelix.GEOFENCE_TRANSITION_JOB_TAG")) {
                // Unknown tags return null.
                return null;
            }
            return new GeofenceTransitionJob();
        } else {
            return new LocalNotificationJob();
        }
    }
}
