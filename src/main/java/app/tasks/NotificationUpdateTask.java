package app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.DeviceRegistrationStore;
import com.garlenix.tramtracker.ui.util.DisruptionsPreference;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts the device's chosen routes and travel time frames as JSON and reports the outcome with a
 * toast. As with any AsyncTask, execute it from the UI thread, since onPreExecute and showResult
 * use TramTrackerMainActivity.instance.
 */
public class NotificationUpdateTask extends AsyncTask<String, Void, Boolean>
{
    private ProgressDialog progressDialog;
    private DeviceRegistrationStore deviceIdentity;
    private DisruptionsPreference disruptionPrefs;
	public NotificationUpdateTask(Context context) 
	{
		disruptionPrefs = new DisruptionsPreference(context);
        deviceIdentity = new DeviceRegistrationStore(context);
	}

    /**
     * params are never read. Returns true only when the response body is non-empty and the status
     * is 200. Any exception yields false.
     */
    protected Boolean sendNotificationRequests(String... params)
    {

        try
        {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The token key and auth ID are joined with no separator between them.
            String url = MainApplication.apiBaseUrl + "NotificationRequests/?token="+ Constants.tokenKey+Constants.strAuthID;
            HttpPost httpPost = new HttpPost(url);
            Log.d(NotificationUpdateTask.class.getName(), "-- unique id: " + deviceIdentity.getUniqueId());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceIdentity.getUniqueId());

            jsonObject.put("routes",disruptionPrefs.getRoutesArray());
            jsonObject.put("travelTimeFrames",disruptionPrefs.getTimingsArray());
            Log.d(NotificationUpdateTask.class.getName(), "-- JSON Object : " + jsonObject.toString());
            StringEntity jsonentity = new StringEntity(jsonObject.toString());
            jsonentity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httpPost.setEntity(jsonentity);

            HttpResponse response = httpClient.execute(httpPost);

            // The whole body is read before the status is checked, so an empty body fails even
            // with status 200.
            String content = EntityUtils.toString(response.getEntity());
            Log.d(NotificationUpdateTask.class.getName(), "-- content: " + content);
            Log.d(NotificationUpdateTask.class.getName(), "-- content len : " + content.length());
            if (content.length() < 1)
            {
                return false;
            }
            else
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                return false;
            }
            else
            {
                return true;
            }
        } catch (ClientProtocolException e)
        {
            // Protocol and I/O failures return false silently. Only other exceptions print a stack
            // trace.
            return false;

        } catch (IOException e)
        {
            return false;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.
     * <p/>
     * This method won't be invoked if the task was cancelled.
     *
     * @param aBoolean The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    protected void showResult(Boolean aBoolean)
    {
        // Runs on the UI thread via onPostExecute. On success the current screen is popped after
        // the toast is queued.
        super.onPostExecute(aBoolean);

        // Unboxing is safe here because sendNotificationRequests never returns null.
        if(aBoolean)
        {
            Toast.makeText(TramTrackerMainActivity.instance, "Disruption notification updated successfully", Toast.LENGTH_LONG).show();
            TramTrackerMainActivity.getInstance().popScreen();
        }
        else
        {
            Toast.makeText(TramTrackerMainActivity.instance, "Disruption notification update failed, please try again", Toast.LENGTH_LONG).show();
        }
        // Dismissed on both branches. progressDialog is created in onPreExecute, which always runs
        // before this.
        progressDialog.dismiss();
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Boolean doInBackground(String... params) {
        return sendNotificationRequests(params);
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param aBoolean The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        showResult(aBoolean);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Built on the main activity rather than the Context given to the constructor. Touching
        // outside it does not close it.
        progressDialog = new ProgressDialog(TramTrackerMainActivity.instance);
        progressDialog.setTitle("Please Wait");
        progressDialog.setMessage("Updating disruption notifications");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
