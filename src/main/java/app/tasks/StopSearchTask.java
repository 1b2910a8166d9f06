/*
 * Searches the route database for stops matching a keyword off the UI thread and reports the first
 * match to SearchTrackerIDActivity. Only the stop category is enabled. findFirstStop returns null
 * when the search gives no result or no stops. deliverStop passes that value, null included, to
 * onStopFound and prints any exception the callback throws.
 */
package app.tasks;

import android.os.AsyncTask;

import app.favourites.RouteLookup;

import com.garlenix.tramtracker.objects.SearchResult;
import com.garlenix.tramtracker.objects.Stop;
import com.garlenix.tramtracker.ui.SearchTrackerIDActivity;

import java.util.ArrayList;

public class StopSearchTask extends AsyncTask {
	private SearchTrackerIDActivity activity;
	private String keyword;
	private boolean searchStop = true, searchShelter = false,
			searchAccessible = false, searchPoi = false, searchOutlet = false;

	public StopSearchTask(SearchTrackerIDActivity act, String keyword) {
		this.activity = act;

		this.keyword = keyword;

	}

	protected Stop findFirstStop(Void... urls) {
		Stop res = null;
		SearchResult result = null;

		result = RouteLookup.getDatabase(
				activity.getApplicationContext()).search(keyword = keyword.trim(),
				searchStop, searchShelter, searchAccessible, searchOutlet,
				searchPoi);

		if (result == null)
			return res;
		ArrayList<Stop> als = result.getAlStops();
		if ((als == null) || (als.isEmpty()))
			return res;
		// The first stop in the order the database returned it is taken, and later matches are
		// ignored.
		res = als.get(0);
		return res;
	}

	protected void deliverStop(Stop result) {
		super.onPostExecute(result);
		try {
			activity.onStopFound(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return findFirstStop((Void[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverStop((Stop) result);
	}

}
