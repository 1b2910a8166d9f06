/*
 * Fetches the app's feature list from the API on a background thread and records in FeaturePrefs
 * whether advertising is enabled. doInBackground hands off to loadFeatures. loadFeatures builds
 * the authenticated URL, opens it with openStream and, if a stream came back, turns it into a
 * JSONArray with parseJson. Both helpers report failure by returning null instead of throwing, and
 * loadFeatures swallows any remaining exception, so a failed fetch leaves the stored preference
 * unchanged. onPostExecute only prints a completion line.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.MainApplication;
import com.garlenix.tramtracker.ui.util.DebugLog;
import com.garlenix.tramtracker.ui.util.FeaturePrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeaturesTask extends AsyncTask<Void, Void, Void> {

	Context context;

	public FeaturesTask(Context c) {
		this.context = c;
	}

	/**
	 * Performs a plain GET and returns the response body stream, or null when the URI is malformed
	 * or the request throws.
	 */
	private InputStream openStream(String uri) {
		AbstractHttpClient httpClient;
		httpClient = new DefaultHttpClient();

		URI baseUri;
		InputStream feed = null;

		try {

			baseUri = new URI(uri);
			HttpResponse feedResponse = httpClient.execute(new HttpGet(baseUri));
			feed = feedResponse.getEntity().getContent();

		} catch (URISyntaxException e) {

			e.printStackTrace();
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return feed;
	}

	private JSONArray parseJson(InputStream json) {

		BufferedReader reader;
		JSONArray features = null;

		try {
			DebugLog.log("trying to parse1");
			reader = new BufferedReader(new InputStreamReader(json));

			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined with no separator, which a JSON parser accepts because whitespace
			// between tokens carries no meaning.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			json.close();
			String data = sb.toString();

			// Any read or parse error lands in the catch below and leaves features null.
			features = new JSONArray(data);
			DebugLog.log("trying to parse2");

		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("error in parsing: " + e.getMessage());
		}

		return features;
	}
	
	protected Void loadFeatures(Void... urls) {
		try {
			String url = MainApplication.apiBaseUrl + "Features/?authid="
					+ Constants.strAuthIDVal+ Constants.tokenVal;
			// Logs only the path, keeping the authid query and its appended token out of the log.
			DebugLog.log("features url:" + MainApplication.apiBaseUrl + "Features/");
			InputStream is = openStream(url);
			FeaturePrefs prefs = new FeaturePrefs(this.context);
			DebugLog.log("is  input stream null: "+((is==null)? "true":"false"));
			if(is != null){
				JSONArray features = parseJson(is);
				// If parseJson returned null, length() throws, and the outer catch ends the load
				// without touching prefs; with several Advertising entries, the last one processed
				// wins.
				for (int i = 0; i < features.length(); i++) {
					JSONObject feature = features.getJSONObject(i);
					if(feature.getString("featureName").equalsIgnoreCase("Advertising")){
						DebugLog.log(" ads enable: "+ feature.getBoolean("isEnabled"));	
						prefs.setAdsEnabled(feature.getBoolean("isEnabled"));
					}
				}
			}else DebugLog.log("I am in false");
		} catch (Exception e) {
			// failures are ignored
		}
		
		
		return null;
	}

	protected void onFeaturesLoaded(Void success) {
		super.onPostExecute(success);
		
		System.out.println("feature get!");
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return loadFeatures(arg0);
	}

	@Override
	protected void onPostExecute(Void result) {
		onFeaturesLoaded(result);
	}

	
}
