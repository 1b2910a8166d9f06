/*
 * Creates or obtains the library's JobManager for the context, registers a NotificationJobCreator
 * on it, and returns the shared JobManager.instance().
 */
package app.di;

import app.notifications.NotificationJobCreator;

import android.content.Context;

import com.evernote.android.job.JobManager;

public abstract class JobManagerModule {

   static JobManager provideJobManager(Context context){
        JobManager.create(context)
                .addJobCreator(new NotificationJobCreator());
        return JobManager.instance();
    }
}
