/*
 * applyServerUpdates reads the saved update JSON and passes each non-empty section to
 * TramTrackerDatabase2 in a fixed order. The network maps section then runs deleteStaleMaps, then
 * processNewMaps, which merges into mapList and calls downloadMapImages, which calls saveMapImage
 * for each image. These methods share their state through fields. mapStore is created again in
 * deleteStaleMaps and again in processNewMaps. mapList is assigned only by processNewMaps, so
 * mergeNewMaps, downloadMapImages and saveMapImage all depend on it having run first. Every
 * failure is caught and printed, so the caller gets no error signal.
 */
package com.garlenix.tramtracker.ui;

import app.favourites.TramTrackerDatabase2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.garlenix.tramtracker.objects.NetworkMap;
import com.garlenix.tramtracker.ui.util.NetworkMapStore;
import com.garlenix.tramtracker.ui.util.UpdatePreferences;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the server data update that UpdateController's check stored in UpdatePreferences to the
 * database, and saves the new network maps. The splash runs it at the start and the main screen
 * for the Update screen; it runs on a background thread.
 */
class ServerUpdateApplier {
	/**
	 * Receives the route, stop, ticket outlet and POI sections. Only the constructor sets it.
	 */
	TramTrackerDatabase2 transitStore;

	Activity activity;

	/**
	 * Created again on each applyServerUpdates call, so it reflects the preferences as they are at
	 * that moment.
	 */
	UpdatePreferences syncStatus;

	/**
	 * Holds the array last given to processNewMaps; only that method reads it.
	 */
	JSONArray pendingMaps;
	NetworkMapStore mapStore;

	/**
	 * Starts true, so a run in which no section has entries leaves it true.
	 */
	boolean dataChanged = true;

	/**
	 * Null until processNewMaps assigns it. mergeNewMaps and downloadMapImages throw
	 * NullPointerException if they run before that.
	 */
	ArrayList mapList;

	/**
	 * Holds one decoded image at a time; downloadMapImages recycles it and sets it to null after
	 * each file.
	 */
	Bitmap bitmap;

	/**
	 * Starts false. The first-save branch of processNewMaps sets it either way, while the merge
	 * branch only ever sets it to true.
	 */
	boolean mapsNeedDownload = false;

	ServerUpdateApplier(Activity activity, TramTrackerDatabase2 transitStore) {
		this.activity = activity;
		this.transitStore = transitStore;
	}

	/**
	 * Returns true when no update entry has a matching fileName, ignoring case. Malformed entries
	 * are skipped, so they never keep a map. An empty list marks every saved map.
	 */
	private boolean isMapDeleted(NetworkMap saved, JSONArray updates) {

		boolean toDelete = true;

		for (int j = 0; j < updates.length(); j++) {
			try {
				JSONObject updateItem = updates.getJSONObject(j);

				// Comparison ignores case. For example, a saved "a.png" with updates [{fileName:
				// "A.PNG"}] returns false, so that map is kept.
				if (updateItem.getString("fileName").equalsIgnoreCase(saved.getFileName())) {
					toDelete = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return toDelete;
	}

	private void deleteStaleMaps(JSONArray updates) {
		mapStore = new NetworkMapStore(activity);
		// Maps are deleted only when getSavedJson's length exceeds 1; otherwise the saved maps and
		// their files are left alone.
		if (mapStore.getSavedJson().length() > 1) {
			ArrayList arrlst = mapStore.getNetworkMaps();

			for (int i = 0; i < arrlst.size(); i++) {
				if (isMapDeleted((NetworkMap) arrlst.get(i), updates)) {
					// deleteFile's boolean result is only printed. The entry leaves the list even
					// when no such file existed.
					System.out.println("-- delete: " + ((NetworkMap) arrlst.get(i)).getFileName());
					System.out.println("-- detlete file: " + activity.deleteFile(((NetworkMap) arrlst.get(i)).getFileName()));
					// Step back after removing so the element shifted into slot i is not skipped.
					arrlst.remove(i);
					i--;
				}
			}
			try {
				// The trimmed list is written back before processNewMaps reads the store again, so
				// the merge sees only the maps that survived.
				mapStore.saveNetworkMaps(arrlst);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Adds incoming maps whose file name is not already saved, comparing names case-sensitively.
	 * An existing entry wins and keeps its download flag. Example: saved [a, b] plus incoming [b,
	 * c] gives [a, b, c].
	 */
	public void mergeNewMaps(ArrayList tempArr) {
		for (int i = 0; i < tempArr.size(); i++) {
			boolean isNew = true;
			for (int j = 0; j < mapList.size(); j++) {
				// The inner loop does not stop at the first match. Items appended during this call
				// are already in mapList, so a name repeated in tempArr is added only once: [c, c]
				// adds c a single time.
				if (((NetworkMap) mapList.get(j)).getFileName().equals(((NetworkMap) tempArr.get(i)).getFileName())) {
					Log.v("TT", "compare: " + ((NetworkMap) mapList.get(j)).getFileName().equals(((NetworkMap) tempArr.get(i)).getFileName()));
					isNew = false;
				}
			}
			if (isNew) {
				mapList.add((NetworkMap) tempArr.get(i));
			}
		}

	}

	/**
	 * Runs on the background thread. Every key read below must be present as an array.
	 * getJSONArray throws on a missing key, which skips all later sections.
	 */
	public void applyServerUpdates() {
		syncStatus = new UpdatePreferences(activity);
		// Nothing happens unless the update check left its flag set; this method never clears that
		// flag.
		if (syncStatus.isUpdateAvailable() == true) {
			JSONObject update_data = null;
			try {
				// A parse failure leaves update_data null, and every section is then skipped.
				update_data = new JSONObject(syncStatus.getUpdateData());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (update_data != null) {
				try {
					JSONArray itemList;
					// Each section is rebuilt from its own text into a fresh JSONArray before the
					// database gets it, so the database never holds update_data's own array.
					if (update_data.getJSONArray("updatedRoutes").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("updatedRoutes").toString());
						// dataChanged ends up holding only the result of the last section that
						// ran.
						dataChanged = transitStore.saveRoutes(itemList);
					}
					if (update_data.getJSONArray("deletedRoutes").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("deletedRoutes").toString());
						System.out.println("-- deleting routes");
						dataChanged = transitStore.deleteRoutes(itemList);
					}
					if (update_data.getJSONArray("updatedStops").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("updatedStops").toString());
						System.out.println("-- updating stops");
						dataChanged = transitStore.saveStops(itemList);
					}
					// A missing key throws out of the whole try. For example, a payload without
					// "deletedStops" still applies the route changes and updated stops, but no
					// outlets, POIs or maps.
					if (update_data.getJSONArray("deletedStops").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("deletedStops").toString());
						System.out.println("-- deleting stops");
						dataChanged = transitStore.deleteStops(itemList);
					}
					if (update_data.getJSONArray("updatedTicketOutlets").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("updatedTicketOutlets").toString());
						System.out.println("-- updating ticket outlets");
						dataChanged = transitStore.saveTicketOutlets(itemList);
					}
					if (update_data.getJSONArray("deletedTicketOutlets").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("deletedTicketOutlets").toString());
						System.out.println("-- deleting ticket outlets");
						dataChanged = transitStore.deleteTicketOutlets(itemList);
					}
					if (update_data.getJSONArray("updatedPoi").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("updatedPoi").toString());
						System.out.println("-- updating poi");
						dataChanged = transitStore.savePois(itemList);
						System.out.println("-- poi update/insert result: " + dataChanged);
					}
					if (update_data.getJSONArray("deletedPoi").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("deletedPoi").toString());
						System.out.println("-- deleting poi");
						dataChanged = transitStore.deletePois(itemList);
					}

					// Maps are touched only when addedNetworkMaps has entries. An empty list keeps
					// every saved map and file, although isMapDeleted would mark all of them.
					if (update_data.getJSONArray("addedNetworkMaps").length() > 0) {
						itemList = new JSONArray(update_data.getJSONArray("addedNetworkMaps").toString());
						System.out.println("-- adding network maps");
						// Files of saved maps absent from the incoming list are deleted before the
						// new list is merged and downloaded.
						deleteStaleMaps(itemList);
						processNewMaps(itemList);
					}

					System.out.println("-- update result: " + dataChanged);

				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("-- error here 101: " + e.getMessage());
				}
			}

		}

	}

	/**
	 * Needs mapList from processNewMaps. Only maps with isMapAvailable 0 are fetched. A map that
	 * fails keeps 0 and is fetched again on a later update.
	 */
	public void downloadMapImages() {
		// The loop index i is also the position that saveMapImage flags, so mapList must not
		// change while this loop runs.
		for (int i = 0; i < mapList.size(); i++) {
			try {
				if (((NetworkMap) mapList.get(i)).getIsMapAvailable() == 0) {
					// HttpURLConnection throws FileNotFoundException from getInputStream for a 404
					// reply. The first catch swallows it, and that map stays unavailable.
					URL aURL = new URL(((NetworkMap) mapList.get(i)).getUrl());
					Log.v("TT", "-- url for image : " + ((NetworkMap) mapList.get(i)).getUrl());
					final URLConnection conn = aURL.openConnection();
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setDoOutput(false);
					httpConn.connect();
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution.
					options.inSampleSize = 1;
					final InputStream is = new BufferedInputStream(httpConn.getInputStream());
					// decodeStream returns null for data it cannot decode; saveMapImage then fails
					// inside its own catch, and the flag stays 0.
					bitmap = BitmapFactory.decodeStream(is, null, options);
					saveMapImage(activity, bitmap, ((NetworkMap) mapList.get(i)).getFileName(), i);
					bitmap.recycle();
					bitmap = null;
					httpConn.disconnect();
					is.close();

				}
			} catch (FileNotFoundException f) {
				// continue; skip
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// save to mapstore
		try {
			// The saved list carries the availability flags set by saveMapImage.
			mapStore.saveNetworkMaps(mapList);
		} catch (JSONException e) {
			Log.v("TT", "error in saving bk data: " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * Context.MODE_PRIVATE writes to app-private storage and replaces any earlier file of the same
	 * name. ndx is the map's position in mapList.
	 */
	public void saveMapImage(Context context, Bitmap bitmap, String fileName, int ndx) {
		try {
			// The map is marked available only after the file is written and closed. Any failure
			// leaves the flag at 0. ndx must index mapList.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			((NetworkMap) mapList.get(ndx)).setIsMapAvailable(1);
		} catch (FileNotFoundException e) {
			Log.d("TT", "file not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TT", "io exception");
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("TT", "  exception");
		}
	}

	public void processNewMaps(JSONArray incomingMaps) {

		pendingMaps = incomingMaps;

		// store, and download images
		try {
			// A fresh store replaces the one deleteStaleMaps made and reads the saved data again,
			// including the list trimmed there.
			mapStore = new NetworkMapStore(activity);
			// Example: on a first run, incoming [default map] is saved and sets mapsNeedDownload
			// to false, while incoming [default, x] sets it to true.
			if (mapStore.getSavedJson().length() < 1) {// Nothing saved yet, so
														// just save, then
														// download
				// store new map(s)
				Log.v("TT", "in if");
				mapStore.saveFromJson(pendingMaps.toString());

				mapList = mapStore.getNetworkMaps();

				Log.v("TT", "saved arrlst: " + mapList.size());
				Log.v("TT", "saved data: " + mapStore.getSavedJson());

				if (mapList.size() == 1 && ((NetworkMap) mapList.get(0)).getFileName().equalsIgnoreCase(NetworkMapActivity.DEFAULT_MAP_FILE)) {
					// the only map is the default one
					mapsNeedDownload = false;
				} else {
					mapsNeedDownload = true;
				}

			} else {// something is already saved, so merge (except if already in
					// the list), save it, then download the images

				Log.v("TT", "in else");
				// The incoming array is parsed into NetworkMap objects so that mergeNewMaps can
				// compare their file names with the saved ones.
				ArrayList tempArr = NetworkMap.getArraylistFromJSOnArray(pendingMaps.toString());
				mapList = mapStore.getNetworkMaps();
				Log.v("TT", "temp  arrlst: " + tempArr.size());
				Log.v("TT", "saved arrlst: " + mapList.size());
				Log.v("TT", "saved data: " + mapStore.getSavedJson());

				// add maps from tempArr that are not in the saved list yet
				mergeNewMaps(tempArr);
				// store in mapstore
				mapStore.saveNetworkMaps(mapList);
				Log.v("TT", "2temp  arrlst: " + tempArr.size());
				Log.v("TT", "2saved arrlst: " + mapList.size());
				Log.v("TT", "2saved data: " + mapStore.getSavedJson());

				// The default map file is never counted as needing a download.
				for (int i = 0; i < mapList.size(); i++) {
					System.out.println("-- map checker: " + (!((NetworkMap) mapList.get(i)).getFileName().equalsIgnoreCase(NetworkMapActivity.DEFAULT_MAP_FILE)));
					// Example: mapList [default (0), x (1), y (0)] sets mapsNeedDownload because y
					// is unavailable and is not the default file.
					if (((NetworkMap) mapList.get(i)).getIsMapAvailable() == 0
							&& !((NetworkMap) mapList.get(i)).getFileName().equalsIgnoreCase(NetworkMapActivity.DEFAULT_MAP_FILE)) {
						// there are maps that have not been downloaded yet.
						mapsNeedDownload = true;
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		try {
			// Runs whether or not mapsNeedDownload was set, because downloadMapImages skips maps
			// already available. If mapList was never assigned, the call throws and is caught
			// here.
			downloadMapImages();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
