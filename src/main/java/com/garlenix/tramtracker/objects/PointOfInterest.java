/*
 * Holds the descriptive, contact, address, coordinate and connecting-service details of a place,
 * and lets Android pass it between components as a Parcel. writeToParcel and readFromParcel use
 * one fixed field order, and CREATOR rebuilds an instance through the Parcel constructor, so those
 * methods must change together. The no-argument constructor sets the ten text fields to empty
 * strings. The three connecting-service strings start as null, the coordinates as 0.0 and the id
 * as 0.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class PointOfInterest implements Parcelable {
    private int poiId;
    private String name , description, phone, webAddress, email, openingHours, entryFee;
    private boolean hasDisabled, hasToilet;
    private String streetAddress, suburb, postCode;
    private double latitude, longitude;
    private String connectingBuses, connectingTrains, connectingTrams;

    public PointOfInterest(){

        name = "";
        description = "";
        phone = "";
        webAddress = "";
        email = "";
        openingHours = "";
        entryFee = "";
        streetAddress = "";
        suburb = "";
        postCode = "";
    }

    /**
     * Fills all eighteen fields from the parcel in the order writeToParcel wrote them; CREATOR
     * calls this to rebuild an object.
     */
    public PointOfInterest(Parcel parcel){
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no special content flags are reported.
        return 0;
    }

    public String getConnectingBuses() {
        return connectingBuses;
    }

    public String getConnectingTrains() {
        return connectingTrains;
    }

    public String getConnectingTrams() {
        return connectingTrams;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getEntryFee() {
        return entryFee;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getPhone() {
        return phone;
    }

    public int getPoiId() {
        return poiId;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public boolean isHasDisabled() {
        return hasDisabled;
    }

    public boolean isHasToilet() {
        return hasToilet;
    }

    /**
     * Reads values in exactly the sequence writeToParcel writes them. A parcel carries no field
     * names, so adding or moving a read without the matching write shifts every later value onto
     * the wrong field, for example a phone number landing in webAddress.
     */
    public void readFromParcel(Parcel parcel) {
        poiId = parcel.readInt();
        name = parcel.readString();
        description = parcel.readString();
        phone = parcel.readString();
        webAddress = parcel.readString();
        email = parcel.readString();
        // Each boolean arrives as one byte, and only 1 reads as true; the 0 that writeToParcel
        // writes for false reads as false.
        hasDisabled = parcel.readByte() == 1;
        hasToilet = parcel.readByte() == 1;
        openingHours = parcel.readString();
        entryFee = parcel.readString();
        streetAddress = parcel.readString();
        suburb = parcel.readString();
        postCode = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        connectingBuses = parcel.readString();
        connectingTrains = parcel.readString();
        connectingTrams = parcel.readString();
    }

    public void setConnectingBuses(String connectingBuses) {
        this.connectingBuses = connectingBuses;
    }

    public void setConnectingTrains(String connectingTrains) {
        this.connectingTrains = connectingTrains;
    }

    public void setConnectingTrams(String connectingTrams) {
        this.connectingTrams = connectingTrams;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stores the value that getEntryFee returns and writeToParcel sends as the tenth item.
     */
    public void setEntryFree(String entryFee) {
        this.entryFee = entryFee;
    }

    public void setHasDisabled(boolean hasDisabled) {
        this.hasDisabled = hasDisabled;
    }

    public void setHasToilet(boolean hasToilet) {
        this.hasToilet = hasToilet;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    /**
     * Covers only the name and the three connecting-service strings, which is enough to tell
     * instances apart in logs.
     */
    @Override
    public String toString() {
        return "name = " + name + ", connectingBuses = " + connectingBuses +
                ", connectingTrains = " + connectingTrains +
                ", connectingTrams = " + connectingTrams;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(poiId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(phone);
        dest.writeString(webAddress);
        dest.writeString(email);
        // Booleans are written as byte 1 or 0 because readFromParcel restores them by testing
        // readByte() == 1.
        dest.writeByte((byte) (hasDisabled ? 1 : 0));
        dest.writeByte((byte)(hasToilet ? 1 : 0));
        dest.writeString(openingHours);
        dest.writeString(entryFee);
        dest.writeString(streetAddress);
        dest.writeString(suburb);
        dest.writeString(postCode);
        // Latitude and longitude travel as doubles between postCode and connectingBuses, matching
        // their place in readFromParcel.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(connectingBuses);
        dest.writeString(connectingTrains);
        dest.writeString(connectingTrams);

    }

    /**
     * Android looks up this static CREATOR field when unparcelling: createFromParcel builds one
     * object, and newArray sizes typed arrays of them.
     */
    public static final Parcelable.Creator<PointOfInterest> CREATOR = new Parcelable.Creator<PointOfInterest>() {

        // This simply calls our new constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new
        // object!
        @Override
        public PointOfInterest createFromParcel(Parcel in) {
            return new PointOfInterest(in);
        }

        @Override
        public PointOfInterest[] newArray(int i) {
            // Returns an array of i null slots for the framework to fill.
            return new PointOfInterest[i];
        }
    };
}
