/*
 * Plain holder that pairs an Activity with a title, a tab index and an ActivityGroup, each read
 * and written through its own getter and setter. Nothing is validated, and the int tab index
 * starts at 0.
 */
package com.garlenix.tramtracker.ui.util;

import android.app.Activity;
import android.app.ActivityGroup;

public class ActivityInfo {
	private Activity activity;
	private String title;
	private int tabIndex;
	private ActivityGroup group;
	
	public Activity getActivity() {
		return activity;
	}
	public ActivityGroup getGroup() {
		return group;
	}
	public String getTitle() {
		return title;
	}
	public int getTabIndex() {
		return tabIndex;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	public void setGroup(ActivityGroup group) {
		this.group = group;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
}
