/*
 * Persists a list of NetworkMap records as one JSON array string under a single key in a private
 * SharedPreferences file. saveFromJson and saveNetworkMaps each overwrite that string with objects
 * holding activeDate, fileName, url and IsMapAvailable. getNetworkMaps turns the string back into
 * NetworkMap objects, and getSavedJson returns it raw, or "" when nothing is stored. One editor is
 * created in the constructor and reused by both save methods.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlenix.tramtracker.objects.NetworkMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMapStore
{
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Activity activity;
	final String preferencesName = "networkmappref";
	final String networkMapsKey = "networkmaps";

	public NetworkMapStore(Activity activity)
	{
		this.activity = activity;
		preferences = activity.getSharedPreferences(preferencesName, Activity.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * gets the stored list of maps
	 * @return the stored maps, or null if none are stored or the saved JSON cannot be parsed
	 */
	public ArrayList<NetworkMap> getNetworkMaps()
	{

		ArrayList<NetworkMap> networkMapsList = new ArrayList<NetworkMap>() ;
		// An absent key reads as "" and returns null. A stored empty array "[]" has length 2,
		// passes this check and yields an empty list.
		if(preferences.getString(networkMapsKey, "").length()>1){

			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(
						preferences.getString(networkMapsKey, ""));
				for(int index =0;index < jsonArray.length();index++){
					NetworkMap map = new NetworkMap();
					// A bad entry is logged but still added to the list, keeping only the fields
					// that were set before the failing key.
					try {
						JSONObject mapObject = new JSONObject(jsonArray.getString(index));
					    map.setActivateDate(mapObject.getString("activeDate"));
					    map.setFileName(mapObject.getString("fileName"));
					    map.setUrl(mapObject.getString("url"));
					    map.setIsMapAvailable(mapObject.getInt("IsMapAvailable"));
						

					} catch (JSONException ex) {
						ex.printStackTrace();
						Log.v("TT","error frm saved pref: " + ex.getMessage());
					}
					networkMapsList.add(map);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
	
		return networkMapsList;
	}

	public String getSavedJson(){
		return preferences.getString(networkMapsKey,"");

	}
	
	/**
	 * Copies just the four known keys from each element and resets IsMapAvailable to 0 whatever
	 * the input says. Bad JSON or a missing key throws before commit, which leaves the stored list
	 * unchanged.
	 */
	public void saveFromJson(String json) throws JSONException
	{
		JSONArray networkMapsJSONArray = new JSONArray();
		JSONArray array = new JSONArray(json);
		for(int index=0;index<array.length();index++){
			JSONObject jObject = new JSONObject();
			jObject.put("activeDate", array.getJSONObject(index).get("activeDate"));
			jObject.put("fileName", array.getJSONObject(index).get("fileName"));
			jObject.put("IsMapAvailable", 0);
			jObject.put("url", array.getJSONObject(index).get("url"));
			networkMapsJSONArray.put(jObject);
		}
		editor.putString(networkMapsKey,networkMapsJSONArray.toString());
		editor.commit();
	}

	public void saveNetworkMaps(ArrayList<NetworkMap> networkMapsList)  throws JSONException
	{
		JSONArray networkMapsJSONArray = new JSONArray();
		for(int index=0;index<networkMapsList.size();index++){
			JSONObject jObject = new JSONObject();
			jObject.put("activeDate", networkMapsList.get(index).getActivateDate());
		    jObject.put("fileName", networkMapsList.get(index).getFileName());
			jObject.put("IsMapAvailable", networkMapsList.get(index).getIsMapAvailable());
		    jObject.put("url", networkMapsList.get(index).getUrl());
			networkMapsJSONArray.put(jObject);
		}
			
		editor.putString(networkMapsKey,networkMapsJSONArray.toString());
		editor.commit();
	}

}
