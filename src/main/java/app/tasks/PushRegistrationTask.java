/*
 * Registers or unregisters this device for push notifications with the web API on a background
 * thread, then updates stored settings on the main thread. The register flag given to the
 * constructor picks the request: a POST with a JSON body holding device id, notification token and
 * device type, or a DELETE addressed by the stored device id. registerDevice returns true only
 * when the response body parses as JSON whose "msg" equals "success", ignoring case; every other
 * outcome returns false. onRegistrationResult then acts on that result and finally dismisses the
 * settings activity's progress dialog.
 */
package app.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.ui.SettingsActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.ui.util.DeviceRegistrationStore;
import com.garlenix.tramtracker.ui.util.DisruptionsPreference;
import com.garlenix.tramtracker.ui.util.NotificationPreferences;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PushRegistrationTask extends AsyncTask<String, Void, Boolean> {

    private SettingsActivity activity;
    private boolean register;
    /**
     * Starts empty and is set only by the outer catch blocks; its only use is the failure log in
     * onRegistrationResult.
     */
    private String errorMessage = "";
    private DeviceRegistrationStore deviceInfo;
    private NotificationPreferences preferences;

    public PushRegistrationTask(SettingsActivity activity, boolean register) {
        this.activity = activity;
        this.register = register;
        this.deviceInfo = new DeviceRegistrationStore(activity);
        this.preferences = new NotificationPreferences(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return registerDevice(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRegistrationResult(result);
    }

    protected Boolean registerDevice(String... params) {
        try {
            String url = MainApplication.apiBaseUrl + "Registrations/?token=" + Constants.tokenKey + Constants.strAuthID;
            // The token is left out of the log
            Log.d(PushRegistrationTask.class.getName(), "-- push notification reg url: " + MainApplication.apiBaseUrl + "Registrations/");
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;

            JSONObject requestJson = new JSONObject();
            if (register) {
                Log.d(PushRegistrationTask.class.getName(), "-- first time registeration");
                DeviceRegistrationStore devDetails = new DeviceRegistrationStore(activity);
                HttpPost httpPost = new HttpPost(url);
                requestJson.put("deviceId", devDetails.getUniqueId());
                requestJson.put("notificationToken", devDetails.getFcmToken());
                requestJson.put("deviceType", "Android");

                Log.d(PushRegistrationTask.class.getName(), "-- JSON Object : " + requestJson.toString());

                StringEntity stringEntity = new StringEntity(requestJson.toString());
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(stringEntity);
                httpResponse = httpClient.execute(httpPost);
            } else {
                // The delete path carries the same unique id that the POST sends as deviceId,
                // since both are read from a DeviceRegistrationStore built on this activity.
                url = MainApplication.apiBaseUrl + "Registrations/" + deviceInfo.getUniqueId() + "?token=" + Constants.tokenKey + Constants.strAuthID;
                Log.d(PushRegistrationTask.class.getName(), "-- delete registeration");
                HttpDelete httpDelete = new HttpDelete(url);
                httpResponse = httpClient.execute(httpDelete);
            }
            Log.d(PushRegistrationTask.class.getName(), "-- code: " + httpResponse.getStatusLine().getStatusCode());
            String content = EntityUtils.toString(httpResponse.getEntity());
            Log.d(PushRegistrationTask.class.getName(), "-- content: " + content);
            // A body that is not JSON, or that lacks "msg", ends at the final return false without
            // setting errorMessage. For example, {"msg":"Success"} gives true and {"msg":"failed"}
            // gives false.
            try {
                JSONObject contentResp = new JSONObject(content);
                if (contentResp.has("msg")) {
                    return contentResp.getString("msg").equalsIgnoreCase("success");
                }

            } catch (Exception e) {
                Log.d(PushRegistrationTask.class.getName(), e.getMessage());
                Log.d(PushRegistrationTask.class.getName(), "-- data in content: " + content);
            }
        } catch (ClientProtocolException e) {
            errorMessage = "ClientProtocolException: " + e.getMessage();
            return false;
        } catch (IOException e) {
            errorMessage = "IOException: " + e.getMessage();
            return false;
        } catch (Exception e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
            return false;
        }
        return false;
    }

    protected void onRegistrationResult(Boolean result) {
        super.onPostExecute(result);
        // Unboxing is safe here because registerDevice returns a non-null Boolean on every path.
        if (result) {
            if (register) {
                // Only a successful register clears the first-time registration flag, so a failed
                // attempt leaves it as it was.
                deviceInfo.setFirstTimeRegistration(false);
                Toast.makeText(TramTrackerMainActivity.instance, "Registration successful", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(TramTrackerMainActivity.instance, "Unregistration successful", Toast.LENGTH_SHORT).show();
                // A successful unregister also sets the stored routes and timings JSON for
                // disruptions to null.
                DisruptionsPreference disruptionsPreference = new DisruptionsPreference(activity);
                disruptionsPreference.setRoutesJson(null);
                disruptionsPreference.setTimingsJson(null);
            }
        } else {
            Log.d(PushRegistrationTask.class.getName(), " -- Error : " + this.errorMessage);
            // On failure the stored notifications-enabled flag is inverted, whichever request was
            // tried. For example, a failed register with the flag true leaves it false.
            boolean notiEnabled = preferences.isNotificationsEnabled();
            preferences.setNotificationsEnabled(!notiEnabled);
        }
        // The dialog is dismissed on both success and failure, after the preferences have been
        // written, and only when the activity still has one showing.
        if (this.activity != null && this.activity.getProgressDialog() != null && this.activity.getProgressDialog().isShowing()) {
            this.activity.getProgressDialog().dismiss();
        }
    }
}
