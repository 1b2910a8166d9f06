/*
 * Hosts the routes tab's child activities and forwards menu and back key releases to whichever
 * child is current.
 */
package com.garlenix.tramtracker.ui;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;

public class RoutesTabActivityManager extends ActivityGroup {
	

    /**
	 * Singleton instance, used to forward the back and menu keys
	 * to the current child activity.
	 */
	public static RoutesTabActivityManager instance;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    		// getInstance returns null until this runs, and afterwards the most recently created
    		// instance.
    		instance = this;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_MENU ) {
			
			// Opens the current child's options menu; returning true marks the key handled.
			this.getLocalActivityManager().getCurrentActivity().openOptionsMenu();
			
			
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.getLocalActivityManager().getCurrentActivity().onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static RoutesTabActivityManager getInstance() {
		return instance;
	}

}
