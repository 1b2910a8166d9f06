package app.di;

import android.content.Context;

import com.evernote.android.job.JobManager;

/**
 * Each get() runs JobManagerModule.provideJobManager again, including JobManager.create, so
 * repeated calls repeat that setup.
 */
public final class JobManagerFactory implements f2.b_2 {

    private final g2.a_2 contextProvider;

    public JobManagerFactory(g2.a_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static JobManagerFactory create(
            g2.a_2 contextProvider) {
        return new JobManagerFactory(contextProvider);
    }

    public static JobManager provideJobManager(
            Context context) {
        return (JobManager) f2.d_2.d(
                JobManagerModule.provideJobManager(context));
    }

    @Override
    public JobManager get() {
        return provideJobManager((Context) contextProvider.get());
    }
}
