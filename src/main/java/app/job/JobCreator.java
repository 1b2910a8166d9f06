/*
 * Maps a tag string to an android-job Job instance to run.
 */
package app.job;

public interface JobCreator {
    com.evernote.android.job.Job createJob(String tag);
}
