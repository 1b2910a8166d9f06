/*
 * Plain model for a URL entry with an ID, active and new flags, a sort order and a device type,
 * shaped for Gson. Only the ID field has a renamed JSON key; the other fields map by their own
 * names.
 */
package com.garlenix.tramtracker.objects;

import com.google.gson.annotations.SerializedName;

public class MultiPageUrlModel {
	/**
	 * These are deviceType values; nothing in this class compares against them.
	 */
	public static final int BOTH = 1;
	public static final int ANDROID = 3;
	@SerializedName("id")
	int ID;
	boolean isActive, isNew;
	int sortOrder, deviceType;
	String url;
	public int getDeviceType() {
		return deviceType;
	}
	public int getID() {
		return ID;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public String getUrl() {
		return url;
	}
	public boolean isActive() {
		return isActive;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
