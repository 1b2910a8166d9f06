/*
 * Holds one boolean per tutorial screen, plus a manual-set flag, in a private preferences file.
 * Every flag reads false until it is written. Each setter puts through the editor made in the
 * constructor and commits synchronously, so enableAll performs six separate commits.
 * hasAnyDisabled checks the six screen flags and ignores the manual-set flag.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialPreferences
{
	final String keyManualSet = "MANUAL_SET";
	
	final String prefsName = "tutorialpref";
	final String keyPid = "pid";
	final String keyMyTram = "mytram";
	final String keySettings = "settings";
	final String keyScheduleDeparture = "scheduledep";
	final String keyDisruptions = "disruptions";
	final String keyAlarms = "alarms";
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;


	Context context;
	
	public TutorialPreferences(Context activityContext)
	{
		context = activityContext;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * After this call, hasAnyDisabled returns false until one of the six flags is cleared.
	 */
	public void enableAll()
	{
		setMyTramEnabled(true);
		setPidEnabled(true);
		setScheduleDepartureEnabled(true);
		setSettingsEnabled(true);
		setDisruptionsEnabled(true);
		setAlarmsEnabled(true);
	}
	/**
	 * Read by setManualSet, which only writes while this is still false.
	 */
	public boolean isManualSet()
	{
		return prefs.getBoolean(keyManualSet, false);
	}
	//checkers
	public boolean isMyTramEnabled()
	{
		return prefs.getBoolean(keyMyTram, false);
	}

	public boolean isPidEnabled()
	{
		return prefs.getBoolean(keyPid, false);
	}
	
	public boolean isScheduleDepartureEnabled()
	{
		return prefs.getBoolean(keyScheduleDeparture, false);
	}
	
	public boolean isAlarmsEnabled()
	{
		return prefs.getBoolean(keyAlarms, false);
	}
	
	public boolean isSettingsEnabled()
	{
		return prefs.getBoolean(keySettings, false);
	}
	
	public boolean isDisruptionsEnabled()
	{
		return prefs.getBoolean(keyDisruptions, false);
	}
	
	public void disableAll()
	{
		setMyTramEnabled(false);
		setPidEnabled(false);
		setScheduleDepartureEnabled(false);
		setSettingsEnabled(false);
		setDisruptionsEnabled(true);
		setAlarmsEnabled(true);
	}
	
	//setters
	
	public void setAlarmsEnabled(boolean enabled)
	{
		editor.putBoolean(keyAlarms, enabled);
		editor.commit();
	}
	
	public void setDisruptionsEnabled(boolean enabled)
	{
		editor.putBoolean(keyDisruptions, enabled);
		editor.commit();
	}
	
	public void setManualSet(boolean enabled)
	{
		// Once the flag is true it can no longer change, so setManualSet(false) after
		// setManualSet(true) has no effect.
		if (isManualSet())
			return;
		
		editor.putBoolean(keyManualSet, enabled);
		editor.commit();
	}
	
	public void setMyTramEnabled(boolean enabled)
	{
		editor.putBoolean(keyMyTram, enabled);
		editor.commit();
	}
	
	public void setPidEnabled(boolean enabled)
	{
		editor.putBoolean(keyPid, enabled);
		editor.commit();
	}
	
	public void setScheduleDepartureEnabled(boolean enabled)
	{
		editor.putBoolean(keyScheduleDeparture, enabled);
		editor.commit();
	}
	
	public void setSettingsEnabled(boolean enabled)
	{
		editor.putBoolean(keySettings, enabled);
		editor.commit();
	}

	public boolean hasAnyDisabled()
	{
		// Returns true on a fresh install, since every flag defaults to false.
		return (!isMyTramEnabled() || 
				!isPidEnabled() ||
				!isScheduleDepartureEnabled() ||
				!isSettingsEnabled() ||
				!isDisruptionsEnabled() ||
				!isAlarmsEnabled());
	}
	
}
