/*
 * Keeps a list of page entries, the IDs of pages already viewed and a last-open timestamp in a
 * private SharedPreferences file, each under its own key. saveUrls checks incoming entries against
 * the IDs that markViewed records, so a page marked viewed before the next save is left out of the
 * stored list. Readers parse the stored JSON again on each call: Gson for the typed lists and
 * org.json for hasUrls.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlenix.tramtracker.objects.MultiPageUrlModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPagePreferences {

    final String prefsName = "multiurlpref";
    final String urlsKey = "urls";
    final String viewedIdsKey = "viewedid";
    final String newKey = "new";
    final String firstTimeKey = "firstime";
    final String lastOpenKey = "last_open";
    SharedPreferences prefs;
    Context context;
    SharedPreferences.Editor editor;

    public MultiPagePreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        // One editor serves every write, and each writer commits at once, which saves
        // synchronously.
        editor = prefs.edit();
    }

    public void markViewed(int id) {

        // The whole list is read, extended and written back as one JSON array; an ID already
        // present is not added again.
        ArrayList viewedIds = getViewedIds();
        if (!viewedIds.contains(id))
            viewedIds.add(id);
        Gson gson = new Gson();
        String jsonViewedIds = gson.toJson(viewedIds);
        editor.putString(viewedIdsKey, jsonViewedIds);
        editor.commit();
    }

    public long getLastOpen() {
        // Returns 0 until setLastOpen has been called.
        return prefs.getLong(lastOpenKey, 0);
    }

    public ArrayList getUrls() {
        Gson gson = new Gson();

        Type listType = new TypeToken<ArrayList<MultiPageUrlModel>>() {
        }.getType();

        return gson.fromJson(prefs.getString(urlsKey, ""), listType);
    }

    public String getUrlsJson() {

        return prefs.getString(urlsKey, null);

    }

    public ArrayList getViewedIds() {
        String jsonViewedIds = prefs.getString(viewedIdsKey, null);

        if (jsonViewedIds != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Integer>>() {
            }.getType();

            return gson.fromJson(jsonViewedIds, listType);
        } else {
            return new ArrayList();
        }
    }


    /**
     * A missing key, JSON that fails to parse and an empty array such as [] all return false.
     */
    public boolean hasUrls() {
        String jsonUrl = getUrlsJson();
        if (jsonUrl != null) {
            try {
                JSONArray urlsArray = new JSONArray(jsonUrl);
                return (urlsArray.length() != 0);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            return false;
        }
    }

    public void clearUrls() {
        editor.remove(urlsKey);
        editor.commit();
    }

    public void setLastOpen(long timestamp) {
        editor.putLong(lastOpenKey, timestamp);
        editor.commit();
    }

    // Stores the given pages, leaving out already viewed ones and those not meant for this device type
    public void saveUrls(String urlsJsonString) {
        try {
            JSONArray urlsJsonArray = new JSONArray(urlsJsonString);
            ArrayList urls = new ArrayList();
            for (int i = 0; i < urlsJsonArray.length(); i++) {
                JSONObject url = urlsJsonArray.getJSONObject(i);
                urls.add(url);
            }
            JSONObject url;
            // After a removal, the next element shifts into index i, so i is stepped back to check
            // it. With [A, B] and A viewed, A is removed at i = 0, i becomes -1, and the loop
            // resumes at 0 with B.
            for (int i = 0; i < urls.size(); i++) {
                url = (JSONObject) urls.get(i);

                // The viewed IDs are read from preferences again for each entry.
                if (getViewedIds().contains(url.getInt("id"))) {
                    urls.remove(i);
                    i--;
                }
            }
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < urls.size(); i++) {
                // Only entries whose deviceType is 3 or 1 are copied. An entry without id or
                // deviceType throws, and because nothing is written before the loops end, the
                // stored list stays as it was.
                if (((JSONObject) urls.get(i)).getInt("deviceType") == 3 || ((JSONObject) urls.get(i)).getInt("deviceType") == 1) {
                    newArray.put(urls.get(i));

                }
            }

            editor.putString(urlsKey, newArray.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
