/*
 * Runs a database search for a keyword with per-category flags off the UI thread and returns the
 * result to SearchMainActivity. search queries the RouteLookup database, then copies the trimmed
 * keyword and every flag onto the result so the activity can tell which query it answers.
 * deliverResult passes it back on the UI thread.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.favourites.RouteLookup;

import com.garlenix.tramtracker.objects.SearchResult;
import com.garlenix.tramtracker.ui.SearchMainActivity;

public class SearchTask extends AsyncTask<Void, Void, SearchResult> {
	SearchMainActivity activity;
	private String keyword;
	private boolean searchStop, searchShelter, searchAccessible, searchPoi,
			searchOutlet;
	private Context ctx = null;

	public SearchTask(SearchMainActivity act, String keyword,
			boolean searchStop, boolean searchShelter, boolean searchAccessible,
			boolean searchOutlet, boolean searchPoi) {
		this.activity = act;

		this.keyword = keyword;
		this.searchStop = searchStop;
		this.searchShelter = searchShelter;

		this.searchAccessible = searchAccessible;
		this.searchOutlet = searchOutlet;
		this.searchPoi = searchPoi;
	}

	protected SearchResult search(Void... urls) {
		SearchResult result = null;

		// keyword is trimmed and stored back into the field, so the value later given to
		// setKeyword is the trimmed one.
		if (ctx != null)
			result = RouteLookup.getDatabase(ctx.getApplicationContext()).search(
					keyword = keyword.trim(), searchStop, searchShelter, searchAccessible,
					searchOutlet, searchPoi);
		else
			result = RouteLookup.getDatabase(
					activity.getApplicationContext()).search(keyword = keyword.trim(),
					searchStop, searchShelter, searchAccessible, searchOutlet,
					searchPoi);

		// A null result skips the copying and is handed to the activity as null.
		if (result == null)
			return result;

		// process the reuslt here
		result.setKeyword(keyword);
		result.setSearchStop(searchStop);
		result.setSearchShelter(searchShelter);
		result.setSearchAccessible(searchAccessible);
		result.setSearchOutlet(searchOutlet);
		result.setSearchPOI(searchPoi);

		return result;
	}

	protected void deliverResult(SearchResult result) {
		super.onPostExecute(result);
		try {
			// Results reach the activity only when ctx is null, and any exception the callback
			// throws is printed rather than propagated.
			if (ctx == null)
				activity.onSearchResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected SearchResult doInBackground(Void... urls) {
		return search(urls);
	}

	@Override
	protected void onPostExecute(SearchResult result) {
		deliverResult(result);
	}

}
