/*
 * Downloads the service-change RSS feed off the UI thread, parses it into feed items and hands
 * them to ServiceFeedActivity. fetchServiceChanges posts to the feed URL and parses a 200 response
 * with ServiceChangeRssHandler. It records the outcome in the status field, which
 * showServiceChanges reads afterwards on the UI thread to decide whether to show a toast through
 * the main activity. The item list, or null when no items were returned, is then passed to
 * showFeedItems.
 */
package app.tasks;

import android.os.AsyncTask;

import app.res.AppResources;

import com.garlenix.tramtracker.objects.Constants;
import com.garlenix.tramtracker.ui.ServiceFeedActivity;
import com.garlenix.tramtracker.ui.TramTrackerMainActivity;
import com.garlenix.tramtracker.webserviceinteraction.ServiceChangeRssHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ServiceFeedTask extends AsyncTask {

	ServiceFeedActivity activity;
	/**
	 * Outcome code written in the background and read in showServiceChanges: 0 after a successful
	 * parse, 1 for a parse failure, 2 for a non-200 reply, 3 for an I/O error.
	 */
	int status;

	public ServiceFeedTask(ServiceFeedActivity act) {
		this.activity = act;
	}

	protected ArrayList fetchServiceChanges(Void... urls) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Constants.kURLServiceChangeRSS);

		try {
			HttpResponse response = client.execute(post);
			status = 0;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				try {
					SAXParserFactory f = SAXParserFactory.newInstance();
					SAXParser parser = f.newSAXParser();

					XMLReader xr = parser.getXMLReader();
					// keep the feed from pulling in external entities
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// the reader may not support these features
					}

					ServiceChangeRssHandler rssHandler = new ServiceChangeRssHandler();
					xr.setContentHandler(rssHandler);

					xr.parse(new InputSource(response.getEntity().getContent()));
					// The handler collects items while the parse runs, and returning here skips
					// the null at the end of the method.
					return rssHandler.getItems();

				} catch (Exception e) {

					// The items are dropped, and the UI receives null with status 1.
					status = 1;
					e.printStackTrace();

				}
			} else {
				ByteArrayOutputStream fgOutput = new ByteArrayOutputStream();
				response.getEntity().writeTo(fgOutput);
				status = 2;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			status = 3;
			e.printStackTrace();
		}

		return null;
	}

	protected void showServiceChanges(ArrayList result) {
		super.onPostExecute(result);
		TramTrackerMainActivity act = TramTrackerMainActivity.getInstance();
		// Codes 1 to 3 all show the same error text, 4 shows a notice, and 0 or any other value
		// shows nothing before the items are handed over.
		switch (status) {
		case 4:
			act.showToast(act.getResources().getString(
					AppResources.StringIds.service_feed_notice));
			break;
		case 3:
			act.showToast(act.getResources().getString(
					AppResources.StringIds.service_feed_error));
			break;
		case 2:
			act.showToast(act.getResources().getString(
					AppResources.StringIds.service_feed_error));
			break;
		case 1:
			act.showToast(act.getResources().getString(
					AppResources.StringIds.service_feed_error));
			break;
		default:

			break;
		}
		activity.showFeedItems(result);
	}

	@Override
	protected Object doInBackground(Object... urls) {
		return fetchServiceChanges((Void[]) urls);
	}

	@Override
	protected void onPostExecute(Object result) {
		showServiceChanges((ArrayList) result);
	}
}
