/*
 * Supplies the JobManager through JobManagerModule, reading the context provider on each get().
 * provideJobManager rejects a null result with a NullPointerException carrying the shown message.
 * The component wraps this factory in DoubleCheck, so the setup runs once per component.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.content.Context;

import com.evernote.android.job.JobManager;

public final class JobManagerFactory implements Factory {

    private final Provider contextProvider;

    public JobManagerFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static JobManagerFactory create(
            Provider contextProvider) {
        return new JobManagerFactory(contextProvider);
    }

    public static JobManager provideJobManager(
            Context context) {
        return Preconditions.checkNotNull(
                JobManagerModule.provideJobManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public JobManager get() {
        return provideJobManager((Context) contextProvider.get());
    }
}
