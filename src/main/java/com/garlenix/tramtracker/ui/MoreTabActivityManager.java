/*
 * Hosts the More tab's child activities as an ActivityGroup, publishes itself through a static
 * instance, and forwards menu and back key releases to the child currently shown.
 */
package com.garlenix.tramtracker.ui;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;

public class MoreTabActivityManager extends ActivityGroup {
	
	/**
	 * Null until onCreate runs; it then holds the most recently created group.
	 */
	public static MoreTabActivityManager instance = null;

	public static MoreTabActivityManager getInstance() {
		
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
	    	getLocalActivityManager().getCurrentActivity().openOptionsMenu();
	        return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	getLocalActivityManager().getCurrentActivity().onBackPressed();
	        return true;
		} else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
