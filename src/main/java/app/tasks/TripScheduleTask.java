/*
 * Downloads the schedule for one trip at a given time from the legacy service and shows it in
 * ScheduleDepartureActivity, with a progress dialog while it runs. onPreExecute opens the dialog.
 * fetchSchedule builds the request URL from the trip ID and time and stores the raw reply in
 * responseText. displaySchedule later parses that field on the UI thread, so the reply travels
 * between the two steps through shared fields rather than the return value. The activity passed in
 * must be a ScheduleDepartureActivity for the cast in displaySchedule to succeed.
 */
package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import app.favourites.TramTrackerDatabase;
import app.res.AppResources;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.ui.ScheduleDepartureActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download schedule from the TramTracker Service
 */
public class TripScheduleTask extends AsyncTask {

	ProgressDialog progressDialog;

	Activity activity;
	int tripId;
	long time;
	Context context;
	TramTrackerDatabase converter;

	public TripScheduleTask(Activity act, Context context, int tripId, long time) {
		this.activity = act;
		this.converter = new TramTrackerDatabase(act);
		this.context = context;
		this.tripId = tripId;
		this.time = time;
	}

	HttpClient client;
	HttpGet request = null;
	HttpResponse response;
	String responseText = "";
	String message = "";

	protected Boolean fetchSchedule(String... urls) {

		try {

			String currentDate = (String) DateFormat.format(
					"yyyy-MM-dd'T'kk:mm:'00'z", this.time);

			// the service expects the zone offset with a colon
			StringBuffer sb = new StringBuffer(currentDate);
			// The fixed part of the pattern fills indexes 0 to 18, so a five-character zone such
			// as +1000 starts at index 19, and inserting at 22 turns it into +10:00.
			sb.insert(22, ':');

			String urlString = MainApplication.legacyServiceBaseUrl
					+ "GetSchedulesForTrip/"
					+ tripId + "/"
					+ sb.toString() + Constants.strAID
					+ Constants.token;
			System.out.println("-- url for trip details: "
					+ MainApplication.legacyServiceBaseUrl + "GetSchedulesForTrip/"
					+ tripId + "/" + sb.toString());

			client = new DefaultHttpClient();

			request = new HttpGet(urlString);
			response = client.execute(request);

			responseText = EntityUtils.toString(response.getEntity());

			// Replies of three characters or fewer are treated as having no schedule.
			if (responseText.length() > 3)
				return true;
			else {
				message = "Sorry, no Schedule Available";
				return false;
			}

		} catch (Exception e) {
			System.out.println("Exception : " + e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	protected void displaySchedule(Boolean schedule) {

		super.onPostExecute(schedule);
		try {

			// responseText is parsed whatever the Boolean says, and a reply that is not a JSON
			// object with a responseObject array is caught below, showing no predictions.
			JSONObject root = new JSONObject(responseText);
			JSONArray pdts = root.getJSONArray("responseObject");
			ArrayList predictionsList = converter
					.parsePredictions(pdts);

			ScheduleDepartureActivity scheduleActivity = (ScheduleDepartureActivity) activity;
			scheduleActivity.showPredictions(predictionsList);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Reached after either branch, so the dialog closes even when parsing fails.
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(TramTrackerMainActivity.instance);
		progressDialog.setMessage(activity.getResources().getString(
				AppResources.StringIds.schedule_loading));
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return fetchSchedule((String[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		displaySchedule((Boolean) result);
	}

}
