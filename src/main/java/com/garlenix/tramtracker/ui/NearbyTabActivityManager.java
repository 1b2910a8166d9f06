/*
 * An activity group that keeps a static reference to its latest instance and forwards menu and
 * back key releases to the activity it currently shows.
 */
package com.garlenix.tramtracker.ui;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;

public class NearbyTabActivityManager extends ActivityGroup {

	public static NearbyTabActivityManager instance;

	/**
	 * Returns null until onCreate has run once.
	 */
	public static NearbyTabActivityManager getInstance() {

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {

			this.getLocalActivityManager().getCurrentActivity().openOptionsMenu();
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			this.getLocalActivityManager().getCurrentActivity().onBackPressed();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
