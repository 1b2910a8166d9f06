/*
 * Stores two lists of strings, routes and timings, as JSON arrays in a private preferences file.
 * The add and remove methods read the whole list through getRoutes or getTimings, change it, and
 * write it back through saveRoutes or saveTimings. Those getters decode with Gson and return null
 * when nothing is stored. One editor is created in the constructor and shared by every write, and
 * each write is committed synchronously.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class DisruptionsPreference
{
	
	final String prefsName = "disruptionpref";
	final String keyRoutes = "routes";
	
	final String keyTimings = "timmings";
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	Context context;
	
	public DisruptionsPreference(Context activityContext)
	{
		context = activityContext;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * Duplicates are not checked, so adding the same route twice stores it twice. With nothing
	 * stored yet, a new one-element list is saved.
	 */
	public void addRoute(String routeNumber)
	{
		ArrayList routes = getRoutes();
		if (routes != null)
			routes.add(routeNumber);
		else
		{
			routes = new ArrayList();
			routes.add(routeNumber);
		}
		saveRoutes(routes);
	}
	
	public void addTiming(String timing)
	{
		ArrayList timings = getTimings();
		if (timings != null)
			timings.add(timing);
		else
		{
			timings = new ArrayList();
			timings.add(timing);
		}
		saveTimings(timings);
	}
	
	public void removeRoute(String routeNumber)
	{
		try
		{
			ArrayList routes = getRoutes();
			int pos = -1;
			// The loop keeps the index of the last match, so for ["5","5"] only the element at
			// index 1 is removed.
			for (int i=0;i<routes.size();i++)
			{
				if (routeNumber.equals((String)routes.get(i)))
				{
					pos = i;
				}
			}
			if (pos >= 0)
			{
				routes.remove(pos);
				saveRoutes(routes);
			}
		}
		catch (Exception e)
		{
			// When nothing is stored, getRoutes returns null and routes.size() throws. The
			// exception is printed here and nothing is written.
			e.printStackTrace();
		}
	}
	
	public void removeTiming(String timing)
	{
		try
		{
			ArrayList timings = getTimings();
			int pos = -1;
			for (int i=0;i<timings.size();i++)
			{
				if (timing.equals((String)timings.get(i)))
				{
					pos = i;
				}
			}
			if (pos >= 0)
			{
				timings.remove(pos);
				saveTimings(timings);
			}
		}
		catch (Exception e)
		{
			// As with routes, a missing timings list throws on timings.size() and ends up here,
			// leaving storage unchanged.
			e.printStackTrace();
		}
	}
	
	public String getRoutesJson()
	{
		return prefs.getString(keyRoutes, null);
	}
	
	public JSONArray getRoutesArray()
	{
		ArrayList routes = getRoutes();
		return new JSONArray(routes);
	}

	public ArrayList getRoutes()
	{
		String json = getRoutesJson();
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String[] ids = null;
		if (json != null)
			ids = gson.fromJson(json, String[].class);
		// The result is copied into a new ArrayList because Arrays.asList is fixed-size, and
		// callers add to and remove from the result.
		return ids != null ? new ArrayList(Arrays.asList(ids)) : null;
	}
	
	public String getTimingsJson()
	{
		return prefs.getString(keyTimings, null);
	}
	
	public JSONArray getTimingsArray()
	{
		ArrayList timings = getTimings();
		// "3" supersedes "1" and "2"
		if (timings != null && timings.contains("3"))
		{
			// The removal only changes the returned array and is not saved. For example, stored
			// ["1","3"] gives ["3"] while storage still holds ["1","3"].
			timings.remove("1");
			timings.remove("2");
		}
		return new JSONArray(timings);
	}

	public ArrayList getTimings()
	{
		String json = getTimingsJson();
		com.google.gson.Gson gson = new com.google.gson.Gson();
		String[] timings = null;
		if (json != null)
			timings = gson.fromJson(json, String[].class);
		return timings != null ? new ArrayList(Arrays.asList(timings)) : null;
	}
	
	//setters
	
	public void setRoutesJson(String routesJson)
	{
		// Writes the string as given, with no JSON check. getRoutes later parses whatever is
		// stored here.
		editor.putString(keyRoutes, routesJson);
		editor.commit();
	}

	public void saveRoutes(ArrayList routes)
	{
		// A null list is ignored. The value is written only when isJsonArray() is true; otherwise the stored
		// value stays as it was.
		if (routes != null)
		{
			com.google.gson.Gson gson = new com.google.gson.Gson();
			com.google.gson.JsonElement jsonTree = gson.toJsonTree(routes, new TypeToken<ArrayList<String>>() {}.getType());
			if (jsonTree.isJsonArray() == true)
			{
				jsonTree = jsonTree.getAsJsonArray();
				String json = jsonTree.toString();
				editor.putString(keyRoutes, json);
				editor.commit();
			}
		}
	}
	
	public void setTimingsJson(String timingsJson)
	{
		editor.putString(keyTimings, timingsJson);
		editor.commit();
	}

	public void saveTimings(ArrayList timings)
	{
		// Mirrors saveRoutes: a null list is skipped and only an array tree is written.
		if (timings != null)
		{
			com.google.gson.Gson gson = new com.google.gson.Gson();
			com.google.gson.JsonElement jsonTree = gson.toJsonTree(timings, new TypeToken<ArrayList<String>>() {}.getType());
			if (jsonTree.isJsonArray() == true)
			{
				jsonTree = jsonTree.getAsJsonArray();
				String json = jsonTree.toString();
				editor.putString(keyTimings, json);
				editor.commit();
			}
		}
	}
	
}
