/*
 * Keeps this device's registration state in a private preferences file: a generated identifier, a
 * first-time-registration flag and a messaging token. Each setter opens its own editor and saves
 * through apply(), and the getters return the empty string for anything not yet stored.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceRegistrationStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private final String keyUniqueId = "uniqueid";
	private final String keyFirstTimeRegistration = "first_time_registration";
	private final String keyFcmToken = "fcm_token";

	public DeviceRegistrationStore(Context context) {
		prefs = context.getSharedPreferences("uniqueidpref", Context.MODE_PRIVATE);
	}

	/**
	 * Returns a fresh random UUID as 32 hex characters with the dashes stripped. Nothing is stored
	 * until the caller passes it to setUniqueId.
	 */
	public String generateUniqueId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getFcmToken() {
		return prefs.getString(keyFcmToken, "");
	}

	public String getUniqueId() {
		return prefs.getString(keyUniqueId, "");
	}

	public void setFirstTimeRegistration(boolean isFirstTime) {
		editor = prefs.edit();
		editor.putBoolean(keyFirstTimeRegistration, isFirstTime);
		editor.apply();
	}

	public void setFcmToken(String token) {
		editor = prefs.edit();
		editor.putString(keyFcmToken, token);
		editor.apply();
	}

	public void setUniqueId(String uniqueId) {
		editor = prefs.edit();
		editor.putString(keyUniqueId, uniqueId);
		editor.apply();
	}

}
