/*
 * Describes one tram arrival: the vehicle, its class, route, destination, occupancy, and any
 * disruption or event messages, filled through setters and passed between Android components as a
 * Parcelable. The tram class arrives as text, and setTramClass turns it into one of the CLASS_
 * integers through mapTramClass. writeToParcel and readFromParcel share one field order, and the
 * CREATOR rebuilds instances through the private Parcel constructor. Only the fields those two
 * methods carry survive the trip; the rest, such as routeNumber, tripID and the special event
 * fields, come back at their Java defaults.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Tram implements Parcelable {

	// internal class enumeration
	public static final int CLASS_A1 = 4;
	/**
	 * The numbering does not follow letter order (the Z classes are 1 to 3, and C2 is 12, after D2
	 * at 11), so sorting by value does not sort the classes alphabetically.
	 */
	public static final int CLASS_A2 = 5;
	public static final int CLASS_B1 = 7;
	public static final int CLASS_B2 = 8;
	public static final int CLASS_C1 = 9;
	public static final int CLASS_C2 = 12;
	public static final int CLASS_D1 = 10;
	public static final int CLASS_D2 = 11;
	public static final int CLASS_E = 13;
	public static final int CLASS_G = 14;
	public static final int CLASS_W = 6;
	public static final int CLASS_Z1 = 1;
	public static final int CLASS_Z2 = 2;
	public static final int CLASS_Z3 = 3;

	// String constants
	public static final String OCCUPANCY_CRUSHED_STANDING_ROOM_ONLY = "CRUSHED_STANDING_ROOM_ONLY";
	/**
	 * None of these strings is checked in this class; setOccupancyLevel stores whatever text it is
	 * given.
	 */
	public static final String OCCUPANCY_EMPTY = "EMPTY";
	public static final String OCCUPANCY_FEW_SEATS_AVAILABLE = "FEW_SEATS_AVAILABLE";
	public static final String OCCUPANCY_FULL = "FULL";
	public static final String OCCUPANCY_MANY_SEATS_AVAILABLE = "MANY_SEATS_AVAILABLE";
	public static final String OCCUPANCY_NO_DATA_AVAILABLE = "NO_DATA_AVAILABLE";
	public static final String OCCUPANCY_NOT_ACCEPTING_PASSENGERS = "NOT_ACCEPTING_PASSENGERS";
	public static final String OCCUPANCY_STANDING_ROOM_ONLY = "STANDING_ROOM_ONLY";

	// fields
	private String changeMessage;
	private boolean hasAirCon;
	private boolean hasPlannedOccupation;
	private boolean hasSpecialEvent;
	private boolean hasUnplannedDisruption;
	private String disrruptionMessage;	
	private boolean isLowFloor;
	private String destination;
	private String headboardNo;
	private String occupancyLevel;
	private String specialEventMessage;
	private int routeNumber;
	private int internalRouteNo;	
	private int tramClass;
	private int tripID;
	private int minutesFromServerResponseTime;
	/**
	 * Created when the object is built, so arrivalTime is non-null on a new Tram and
	 * readFromParcel can set its time in place.
	 */
	private Date arrivalTime = new Date();
	private int vehicleNumber;

	public Date getArrivalTime() {
		return arrivalTime;
	}

	public String getChangeMessage() {
		return changeMessage;
	}

	public String getDestination() {
		return destination;
	}

	public String getDisrruptionMessage() {
		return disrruptionMessage;
	}

	public String getHeadboardNo() {
		return headboardNo;
	}

	public int getInternalRouteNo() {
		return internalRouteNo;
	}

	public int getMinutesFromServerResponseTime() {
		return minutesFromServerResponseTime;
	}

	public String getOccupancyLevel() {
		return occupancyLevel;
	}
	
	public int getRouteNumber() {
		return routeNumber;
	}

	public String getSpecialEventMessage() {
		return specialEventMessage;
	}

	public int getTramClass() {
		return tramClass;
	}

	public int getTripID() {
		return tripID;
	}

	public int getVehicleNumber() {
		return vehicleNumber;
	}

	public boolean hasPlannedOccupation() {
		return hasPlannedOccupation;
	}

	public boolean hasSpecialEvent() {
		return hasSpecialEvent;
	}

	public boolean hasUnplannedDisruption() {
		return hasUnplannedDisruption;
	}

	public boolean isHasAirCon() {
		return hasAirCon;
	}

	public boolean isLowFloor() {
		return isLowFloor;
	}

	/**
	 * Maps API class line to tram class
	 */
	public int mapTramClass(String tramClassDescription) {

		// The comparison ignores case, so "a2" gives CLASS_A2 (5). Any text not listed, such as
		// "Z4", falls through to -1, and a null argument throws NullPointerException at this first
		// call.
		if (tramClassDescription.equalsIgnoreCase("Z1")) {

			return CLASS_Z1;

		} else if (tramClassDescription.equalsIgnoreCase("Z2")) {

			return CLASS_Z2;

		} else if (tramClassDescription.equalsIgnoreCase("Z3")) {

			return CLASS_Z3;

		} else if (tramClassDescription.equalsIgnoreCase("A1")) {

			return CLASS_A1;

		} else if (tramClassDescription.equalsIgnoreCase("A2")) {

			return CLASS_A2;

		} else if (tramClassDescription.equalsIgnoreCase("W")) {

			return CLASS_W;

		} else if (tramClassDescription.equalsIgnoreCase("B1")) {

			return CLASS_B1;

		} else if (tramClassDescription.equalsIgnoreCase("B2")) {

			return CLASS_B2;

		} else if (tramClassDescription.equalsIgnoreCase("C1")) {

			return CLASS_C1;

		} else if (tramClassDescription.equalsIgnoreCase("D1")) {

			return CLASS_D1;

		} else if (tramClassDescription.equalsIgnoreCase("D2")) {

			return CLASS_D2;

		} else if (tramClassDescription.equalsIgnoreCase("C2")) {

			return CLASS_C2;

		} else if (tramClassDescription.equalsIgnoreCase("E")) {

			return CLASS_E;

		} else if (tramClassDescription.equalsIgnoreCase("G")) {

			return CLASS_G;

		} else {

			// -1 is outside every CLASS_ value, so callers can tell an unrecognised description
			// apart.
			return -1;
		}
	}

	/**
	 * This must read exactly the types and order that writeToParcel writes: int, int, three flag
	 * bytes, string, flag byte, string, long, then three strings. A byte reads as true only when
	 * it equals 1.
	 */
	public void readFromParcel(Parcel in) {

		vehicleNumber = in.readInt();
		tramClass = in.readInt();

		isLowFloor = (in.readByte() == 1);
		hasAirCon = (in.readByte() == 1);
		hasPlannedOccupation = (in.readByte() == 1);

		changeMessage = in.readString();
		hasUnplannedDisruption = (in.readByte() == 1);

		disrruptionMessage = in.readString();
		// Sets the time on the existing Date instead of replacing it, so if setArrivalTime was
		// given a shared Date, that object changes too.
		arrivalTime.setTime(in.readLong());
		headboardNo = in.readString();

		destination = in.readString();
		occupancyLevel = in.readString();
	}

	public void setArrivalTime(Date arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public void setChangeMessage(String changeMessage) {
		this.changeMessage = changeMessage;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setDisrruptionMessage(String disrruptionMessage) {
		this.disrruptionMessage = disrruptionMessage;
	}
	
	public void setHasAirCon(boolean hasAirCon) {
		this.hasAirCon = hasAirCon;
	}

	public void setHasPlannedOccupation(boolean hasPlannedOccupation) {
		this.hasPlannedOccupation = hasPlannedOccupation;
	}

	public void setHasSpecialEvent(boolean hasSpecialEvent) {
		this.hasSpecialEvent = hasSpecialEvent;
	}

	public void setHasUnplannedDisruption(boolean hasUnplannedDisruption) {
		this.hasUnplannedDisruption = hasUnplannedDisruption;
	}

	public void setHeadboardNo(String headboardNo) {
		this.headboardNo = headboardNo;
	}

	public void setInternalRouteNo(int internalRouteNo) {
		this.internalRouteNo = internalRouteNo;
	}

	public void setLowFloor(boolean isLowFloor) {
		this.isLowFloor = isLowFloor;
	}

	public void setMinutesFromServerResponseTime(
			int minutesFromServerResponseTime) {
		this.minutesFromServerResponseTime = minutesFromServerResponseTime;
	}

	public void setOccupancyLevel(String occupancyLevel) {
		this.occupancyLevel = occupancyLevel;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public void setSpecialEventMessage(String specialEventMessage) {
		this.specialEventMessage = specialEventMessage;
	}

	/**
	 * Takes the text description, not the int that getTramClass returns; unknown text stores -1.
	 */
	public void setTramClass(String tramClass) {
		this.tramClass = mapTramClass(tramClass);
	}

	public void setTripID(int tripID) {
		this.tripID = tripID;
	}

	public void setVehicleNumber(int vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(vehicleNumber);
		dest.writeInt(tramClass);

		dest.writeByte((byte) (isLowFloor ? 1 : 0));
		dest.writeByte((byte) (hasAirCon ? 1 : 0));
		dest.writeByte((byte) (hasPlannedOccupation ? 1 : 0));

		dest.writeString(changeMessage);

		dest.writeByte((byte) (hasUnplannedDisruption ? 1 : 0));

		dest.writeString(disrruptionMessage);
		// The arrival time goes out as epoch milliseconds; a null arrivalTime, which is possible
		// after setArrivalTime(null), throws NullPointerException here.
		dest.writeLong(arrivalTime.getTime());

		dest.writeString(headboardNo);

		dest.writeString(destination);
		dest.writeString(occupancyLevel);
	}

	/**
	 * Android calls createFromParcel to rebuild a tram from a parcel and newArray to size arrays
	 * of them.
	 */
	public static final Parcelable.Creator<Tram> CREATOR = new Parcelable.Creator<Tram>() {
		public Tram createFromParcel(Parcel in) {

			return new Tram(in);
		}

		public Tram[] newArray(int size) {
			
			return new Tram[size];
		}
	};

	/**
	 * this() adds no setup of its own; the field initializers, including the arrivalTime Date,
	 * have run before readFromParcel fills the fields.
	 */
	private Tram(Parcel in) {
		
		this();

		readFromParcel(in);
	}

	public Tram() {

	}

	@Override
	public String toString() {

		// Only identifies the vehicle; route, destination and arrival time are left out.
		return "Vehicle Number = " + vehicleNumber + " headboardNo = "
				+ headboardNo;

	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {

		return 0;
	}

}
