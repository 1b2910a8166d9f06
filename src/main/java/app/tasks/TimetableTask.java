/*
 * Loads a timetable for a stop and route off the UI thread and notifies TimetableActivity when
 * done. fetchTimetable converts the route name to a route number through the RouteLookup database,
 * asks the web service for timetables and keeps them in a field. onFinished only signals
 * completion, so the activity pulls the list through getResults.
 */
package app.tasks;

import android.os.AsyncTask;

import app.favourites.RouteLookup;

import com.garlenix.tramtracker.ui.TimetableActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.webserviceinteraction.TramTrackerApiProvider;
import com.garlenix.tramtracker.webserviceinteraction.WebServiceClient;

import java.util.ArrayList;
import java.util.Calendar;

public class TimetableTask extends AsyncTask {

	TimetableActivity activity;
	String stopId, routeName;
	Calendar date;
	boolean includeAll;
	WebServiceClient service;
	ArrayList results;

	public TimetableTask(TimetableActivity activity, String stopId, String routeName,
			Calendar date, boolean includeAll) {
		this.activity = activity;
		this.stopId = stopId;
		this.routeName = routeName;
		this.includeAll = includeAll;
		this.date = date;
	}

	protected Void fetchTimetable(Void... urls) {

		service = TramTrackerApiProvider.getInstance();

		String routeNo = RouteLookup.getDatabase(TramTrackerMainActivity.getInstance())
				.getRouteNo(routeName);
		results = service.getTimetables(stopId, routeNo, date, includeAll);
		return null;
	}
	/**
	 * @return the results
	 */
	public ArrayList getResults() {
		// Null until fetchTimetable has run, so it should be read only from onTimetableLoaded or
		// later.
		return results;
	}

	protected void onFinished(Void x) {
		try {
			// Exceptions from the activity callback are printed rather than propagated.
			this.activity.onTimetableLoaded();
			super.onPostExecute(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return fetchTimetable((Void[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		onFinished((Void) result);
	}
}
