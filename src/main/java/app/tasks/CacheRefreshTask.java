package app.tasks;

import android.os.AsyncTask;

import com.garlenix.tramtracker.webserviceinteraction.TramTrackerApiProvider;

/**
 * Runs the API provider's cache refresh off the UI thread. It takes no input, reports no progress
 * and yields no result.
 */
public class CacheRefreshTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param voids The parameters of the task (unused).
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Void doInBackground(Void... voids) {
        // Blocks this background thread until initDeviceToken returns. Nothing is passed on, and
        // onPostExecute adds nothing to the base class.
        TramTrackerApiProvider.getInstance().initDeviceToken();
        return null;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param aVoid The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
