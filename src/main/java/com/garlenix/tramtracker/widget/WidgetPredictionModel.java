/*
 * Holds one tram prediction as shown in a widget row: route, destination, arrival time and four
 * flags that drive the row's icons. TramTrackerWidget reads it through the getters, and
 * getRouteCount reads routeNo directly through package access. @Keep stops code shrinking from
 * removing or renaming the class.
 */
package com.garlenix.tramtracker.widget;

import androidx.annotation.Keep;

@Keep
public class WidgetPredictionModel {
	int tramNo;
	String headboardRouteNo;
	/**
	 * Timestamp text that getDestinationTime parses with the pattern yyyy-MM-dd'T'HH:mm:ss; text
	 * that fails to parse is shown as "--".
	 */
	String arrivalTime;
	boolean hasAirCon,
	hasDisruption,
	hasSpecialEvent,
	isLowFloor;
	String destination;
	String routeNo;
	
	public WidgetPredictionModel() {
		super();
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public String getDestination() {
		return destination;
	}

	public String getHeadboardRouteNo() {
		return headboardRouteNo;
	}

	public String getRouteNo() {
		return routeNo;
	}

	public int getTramNo() {
		return tramNo;
	}

	public boolean isHasAirCon() {
		return hasAirCon;
	}

	public boolean isHasDisruption() {
		return hasDisruption;
	}

	public boolean isHasSpecialEvent() {
		return hasSpecialEvent;
	}

	public boolean isLowFloor() {
		return isLowFloor;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setHasAirCon(boolean hasAirCon) {
		this.hasAirCon = hasAirCon;
	}

	public void setHasDisruption(boolean hasDisruption) {
		this.hasDisruption = hasDisruption;
	}

	public void setHasSpecialEvent(boolean hasSpecialEvent) {
		this.hasSpecialEvent = hasSpecialEvent;
	}

	public void setHeadboardRouteNo(String headboardRouteNo) {
		this.headboardRouteNo = headboardRouteNo;
	}

	public void setLowFloor(boolean lowFloor) {
		this.isLowFloor = lowFloor;
	}

	public void setRouteNo(String routeNo) {
		this.routeNo = routeNo;
	}

	public void setTramNo(int tramNo) {
		this.tramNo = tramNo;
	}

	/**
	 * Joins destination and arrival time with "--"; string concatenation prints a null field as
	 * "null".
	 */
	@Override
	public String toString() {
		return getDestination() + "--" + getArrivalTime();
	}

}
