/*
 * Holds one network map entry, made of a URL, a file name, an activation date and an availability
 * int, and builds lists of these entries from a JSON array string. The static parser copies four
 * keys from each element through the setters. setActivateDate turns date-time text into an
 * epoch-millisecond string before storing it.
 */
package com.garlenix.tramtracker.objects;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMap {
	String url, activateDate, fileName;
	/**
	 * Read from the IsMapAvailable key as an int and 0 by default.
	 */
	int isMapAvailable;
	public static final String URL = "url";
	public static final String ACTIVE_DATE = "activeDate";
	public static final String FILE_NAME = "fileName";
	public static final String IsMapAvailable = "IsMapAvailable";

	public NetworkMap() {
		this.url = "";
		this.fileName = "";
		this.activateDate = "";
		this.isMapAvailable = 0;
	}

	/**
	 * Returns null if the whole response is not a JSON array. If an element cannot be parsed as an
	 * object, null is added at its position. If a later key is missing or has the wrong type, a
	 * partly filled NetworkMap is added instead. In both cases the loop continues.
	 */
	public static ArrayList<NetworkMap> getArraylistFromJSOnArray(String response) {
		ArrayList<NetworkMap> alst_NetworkMap = new ArrayList<>();
		JSONArray jMainArry = null;
		try {
			jMainArry = new JSONArray(response);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		for (int counter = 0; counter < jMainArry.length(); counter++) {
			NetworkMap item = null;
			try {
				JSONObject jitem = new JSONObject(jMainArry.getString(counter));
				item = new NetworkMap();
				item.setActivateDate(jitem.getString(NetworkMap.ACTIVE_DATE));
				item.setFileName(jitem.getString(NetworkMap.FILE_NAME));
				item.setUrl(jitem.getString(NetworkMap.URL));
				item.setIsMapAvailable(jitem.getInt(NetworkMap.IsMapAvailable));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			alst_NetworkMap.add(item);
		}
		return alst_NetworkMap;
	}

	public String getActivateDate() {
		return activateDate;
	}

	public String getFileName() {
		return fileName;
	}

	public int getIsMapAvailable() {
		return isMapAvailable;
	}

	public String getUrl() {
		return url;
	}

	public void setActivateDate(String str) {
		Log.v("TT", "activation date ori: "+str);
		// Text containing "T" is treated as a date-time. The part between the first "(" and the
		// first "T" is parsed as yyyy-MM-dd. With no "(", indexOf returns -1, so the substring
		// starts at index 0 and runs up to the "T". Any other text is stored unchanged.
		if (str.contains("T")) {
			String s = str.substring(str.indexOf("(") + 1, str.indexOf("T"));
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// If parsing fails, date keeps the current time, so activateDate becomes now in
			// milliseconds.
			Date date = new Date();
			try {
				date = dateFormat.parse(s);
			} catch (ParseException e) {	
				e.printStackTrace();
			}
			// A parsed date is midnight in the default time zone, stored as its millisecond count
			// in string form.
			activateDate =  String.valueOf(date.getTime());
		} else {
			activateDate = str;
		}

		Log.v("TT", "activation date: "+activateDate);
	}

	public void setFileName(String str) {
		fileName = str;
	}

	public void setIsMapAvailable(int value) {
		this.isMapAvailable = value;
	}

	public void setUrl(String str) {
		url = str;
	}

	@Override
	public String toString() {
		return activateDate;
	}
}
