/*
 * Hosts the My Tram tab's child activities as an ActivityGroup and, on creation, tries to settle
 * tab focus on tab 3 of the parent tab host. Like the More tab's manager, it publishes itself
 * through a static instance and forwards menu and back key releases to the current child.
 */
package com.garlenix.tramtracker.ui;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

public class MyTramTabActivityManager extends ActivityGroup {

	public static MyTramTabActivityManager instance = null;
	
	public static MyTramTabActivityManager getInstance() {
		
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cycle through all tabs before selecting this one to force the correct tab focus
		try {
		    TabActivity parentsTabActivity = (TabActivity) getCurrentActivity();
			TabHost tabs = parentsTabActivity.getTabHost();

			for (int i=0;i<5;i++) {
			    
			    tabs.setCurrentTab(i);
	        }
		    
			tabs.setCurrentTab(3);
		    
		} catch(Exception e) {
	        // Any failure, such as the current activity not being a TabActivity, is printed and
	        // ignored, and instance is still set below.
	        e.printStackTrace();
		}
		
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
