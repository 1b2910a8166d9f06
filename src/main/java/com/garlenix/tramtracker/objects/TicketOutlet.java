/*
 * Holds one ticket outlet's identity, location and the ticket products it offers, filled through
 * setters and passed between Android components as a Parcelable. writeToParcel flattens every
 * field in a fixed order, and the CREATOR rebuilds an instance through the private Parcel
 * constructor, which replays that same order in readFromParcel. Coordinates stay as whole-number
 * microdegrees until toString converts them.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketOutlet implements Parcelable {

	private long outletId;
	private String name;
	private String address;
	private String suburb;
	private boolean is24Hours;

    private boolean hasMykiCard;
    private boolean hasMykiTopUp;
    private boolean hasMetcard;

	//in degrees x 1E6
	private int latitudeE6;
	//in degrees x 1E6
	private int longitudeE6;

    /**
     * Not computed here; it is only set through setDistance or read back from a parcel.
     */
    private int distance;

    public int getDistance() {
        return distance;
    }

    public boolean isHasMetcard() {
        return hasMetcard;
    }

    public boolean isHasMykiCard() {
        return hasMykiCard;
    }

    public boolean isHasMykiTopUp() {
        return hasMykiTopUp;
    }

    public String getAddress() {

		return address;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {

		return longitudeE6;
	}

	public String getName() {
		return name;
	}

	public long getOutletId() {
		return outletId;
	}

	public String getSuburb() {

		return suburb;
	}

	public boolean isIs24Hours() {
		return is24Hours;
	}

	public void setHasMetcard(boolean hasMetcard) {
		this.hasMetcard = hasMetcard; 
	}
	
	public void setHasMykiCard(boolean hasMykiCard) {
		this.hasMykiCard = hasMykiCard; 
	}
	
	public void setHasMykiTopUp(boolean hasMykiTopUp) {
		this.hasMykiTopUp = hasMykiTopUp; 
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}	
	
	public void setIs24Hours(boolean is24Hours) {
		this.is24Hours = is24Hours;
	}
	
	public void setLatitudeE6(int latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}
	
	public void setLongitudeE6(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setOutletId(long outletId) {
		this.outletId = outletId;
	}
	
	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}

	/**
	 * The field order here is the wire format, so readFromParcel must read the same types in the
	 * same sequence or every later value is misread. Booleans go out as one byte each, 1 for true
	 * and 0 for false.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(outletId);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(suburb);

		dest.writeByte((byte) (is24Hours ? 1 : 0));
        dest.writeByte((byte) (hasMykiCard ? 1 : 0));
        dest.writeByte((byte) (hasMykiTopUp ? 1 : 0));
        dest.writeByte((byte) (hasMetcard ? 1 : 0));

		dest.writeInt(latitudeE6);
		dest.writeInt(longitudeE6);

        dest.writeInt(distance);
	}

	public void readFromParcel(Parcel in) {

		outletId = in.readLong();
		name = in.readString();
		address = in.readString();
		suburb = in.readString();

		// Only a byte equal to 1 gives true; any other value, including 0, reads as false.
		is24Hours = (in.readByte() == 1);
        hasMykiCard = (in.readByte() == 1);
        hasMykiTopUp = (in.readByte() == 1);
        hasMetcard = (in.readByte() == 1);

		latitudeE6 = in.readInt();
		longitudeE6 = in.readInt();

        distance = in.readInt();
	}

	/**
	 * Android calls createFromParcel to rebuild an outlet on the receiving side and newArray to
	 * size arrays of them; both return new objects.
	 */
	public static final Parcelable.Creator<TicketOutlet> CREATOR = new Parcelable.Creator<TicketOutlet>() {
		public TicketOutlet createFromParcel(Parcel in) {

			return new TicketOutlet(in);
		}

		public TicketOutlet[] newArray(int size) {

			return new TicketOutlet[size];
		}
	};

	private TicketOutlet(Parcel in) {

		readFromParcel(in);
	}

	public TicketOutlet() {

	}

	@Override
	public String toString() {

		// Dividing by the double 1E6 yields decimal degrees, so a latitudeE6 of -37813600 prints
		// as -37.8136.
		return "name = " + name + ", latitude = " + (latitudeE6 / 1E6) + ", longitude = " + (longitudeE6 / 1E6);
	}

	@Override
	public int describeContents() {

		return 0;
	}

}
