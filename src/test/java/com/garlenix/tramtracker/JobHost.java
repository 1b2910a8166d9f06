/*
 * The Recording shadow fills a static list of work items as the app enqueues them. run() takes
 * that list, binds the given service, starts the job and hands out the items one by one through an
 * IJobCallback whose dequeueWork empties a queue. A shared flag, set when the queue runs dry or
 * the job reports finished, ends the polling loop. That loop idles the main looper between checks
 * so that main-thread posts run.
 */
package com.garlenix.tramtracker;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a job that the app enqueued with JobScheduler the way the system's job service does: it binds the
 * job's service, starts the job through the service's IJobService binder and hands out the enqueued work
 * items through the job's callback until none are left, then unbinds. Robolectric's JobScheduler keeps the
 * job but drops its work items, so {@link Recording} (a shadow, given with @Config(shadows=...)) keeps them.
 */
public final class JobHost {
    private JobHost() {
    }

    /**
     * JobSchedulerImpl is hidden from the public SDK, hence isInAndroidSdk = false and the class
     * named by string.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Recording extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it keeps items across instances until the next run() copies and clears it.
         */
        static final List<JobWorkItem> enqueued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The item is recorded before delegating, so the parent shadow still keeps the job as
            // usual.
            enqueued.add(work);
            return super.enqueue(job, work);
        }
    }

    /** Runs the job with the work items enqueued so far; returns after the service has handled them all. */
    public static void run(JobInfo job, Class<? extends Service> serviceClass) throws Exception {
        // A snapshot: items enqueued during the run are not handed out by it and wait for the next
        // run.
        ArrayDeque<JobWorkItem> work = new ArrayDeque<>(Recording.enqueued);
        Recording.enqueued.clear();
        // A one-element array, so the anonymous callback can set the flag that the loop below
        // reads.
        boolean[] drained = {false};
        IJobCallback.Stub callback = new IJobCallback.Stub() {
            @Override
            public JobWorkItem dequeueWork(int jobId) {
                // dequeueWork can be called from a thread other than run()'s loop, so both sides
                // lock on work.
                synchronized (work) {
                    JobWorkItem next = work.poll();
                    // Set only when a poll comes back empty: with two items, the first two calls
                    // return them and the third returns null and sets the flag.
                    drained[0] = next == null;
                    return next;
                }
            }

            @Override
            public boolean completeWork(int jobId, int workId) {
                // Every completion is acknowledged; completed items are not tracked.
                return true;
            }

            @Override
            public void jobFinished(int jobId, boolean reschedule) {
                drained[0] = true;
            }

            @Override
            public void acknowledgeStartMessage(int jobId, boolean ongoing) {
            }

            @Override
            public void acknowledgeStopMessage(int jobId, boolean reschedule) {
            }

            @Override
            public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
            }

            @Override
            public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
            }

            @Override
            public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
            }

            @Override
            public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {
            }

            @Override
            public void setNotification(int jobId, int id, android.app.Notification notification, int policy) {
            }
        };
        // The parameters carry the callback, the job's id, its extras and its transient extras;
        // the remaining arguments are left null, zero or false.
        JobParameters params = new JobParameters(callback, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass).create();
        // onBind returns the JobService's binder, and startJob through it starts the job as the
        // system would.
        IJobService.Stub.asInterface(controller.get().onBind(new android.content.Intent())).startJob(params);
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each round runs what the service posted to the main thread before the flag is read.
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (work) {
                if (drained[0]) {
                    break;
                }
            }
            // Fails the test once 20 seconds pass without the work running dry; the checks are 20
            // ms apart.
            assertTrue("job did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // The processor ends on the main thread once the work is drained.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service ends the binding that the run began.
        controller.destroy();
    }
}
