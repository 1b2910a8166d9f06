/*
 * Keeps update status in a private preferences file: an availability flag, a completed flag and a
 * data string. Each is written through one shared editor and committed synchronously. Reads
 * default to false and to the empty string when nothing has been stored.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.content.SharedPreferences;

public class UpdatePreferences
{
	
	final String prefsName = "updatepref";
	final String keyUpdateData = "updatedata";
	final String keyLastUpdateCalled = "lastupdatecalled";
	final String keyUpdateAvailable = "isupdateavailable";
	final String keyUpdateCompleted = "isupdatecompleted";
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	Activity activity;
	
	public UpdatePreferences(Activity activity)
	{
		this.activity = activity;
		prefs = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public boolean isUpdateAvailable()
	{
		return prefs.getBoolean(keyUpdateAvailable, false);
	}
	public String getUpdateData()
	{
		return prefs.getString(keyUpdateData, "");
	}
	
	public void setUpdateAvailable(boolean enabled)
	{
		editor.putBoolean(keyUpdateAvailable, enabled);
		editor.commit();
	}
	public void setUpdateCompleted(boolean isCompleted)
	{
		editor.putBoolean(keyUpdateCompleted, isCompleted);
		editor.commit();
	}
	
	/**
	 * Stores the string as given. getUpdateData hands the same text back, or "" before the first
	 * call.
	 */
	public void setUpdateData(String latestData)
	{
		editor.putString(keyUpdateData, latestData);
		editor.commit();
	}

}
