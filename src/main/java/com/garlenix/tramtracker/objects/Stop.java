package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@SuppressWarnings("unused")
@Keep
public class Stop implements Parcelable {
    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(final Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(final int size) {
            return new Stop[size];
        }
    };
    private int trackerID;
    private String stopNumber;
    private String stopName;
    private String cityDirection;
    private String stopDescription;
    private String suburb;
    /**
     * The array's length is set by whichever constructor runs, and readFromParcel replaces it with
     * the array read from the parcel.
     */
    private String[] routes;
    private String zone;
    private boolean isPlatformStop;
    private boolean isEasyAccessStop;
    private boolean hasShelter;
    private boolean isCityStop;
    private boolean IsInFreeZone;
    private String turnType;
    private String connectingTrains;
    private String connectingTrams;
    private String connectingBuses;
    private String pointsOfInterest;
    private int latitudeE6;
    private int longitudeE6;
    private boolean isFavouriteStop;
    private int ftzImageId; // image id for the free tram zone

    @Keep
    private int length;

    /**
     * Starts with a one-element routes array whose only element is null.
     */
    public Stop() {
        routes = new String[1];
    }

    /**
     * Sizes routes to trackerLength, with every element null until set; a negative value throws
     * NegativeArraySizeException.
     */
    public Stop(final int trackerLength) {
        routes = new String[trackerLength];
    }

    /**
     * Private; reached only through CREATOR. this() first sets a routes array, which
     * readFromParcel then replaces.
     */
    private Stop(final Parcel in) {
        this();
        readFromParcel(in);
    }

    public boolean IsInFreeZone() {
        return IsInFreeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCityDirection() {
        return cityDirection;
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

    public int getFtzImageId() {
        return ftzImageId;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLength() {
        return length;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    public String getPointsOfInterest() {
        return pointsOfInterest;
    }

    public String[] getRoutes() {
        return routes;
    }

    public String getStopDescription() {
        return stopDescription;
    }

    public String getStopName() {
        return stopName;
    }

    public String getStopNumber() {
        return stopNumber;
    }

    public String getSuburb() {
        return suburb;
    }

    public int getTrackerID() {
        return trackerID;
    }

    public String getTurnType() {
        return turnType;
    }

    public String getZone() {
        return zone;
    }

    public boolean isCityStop() {
        return isCityStop;
    }

    public boolean isEasyAccessStop() {
        return isEasyAccessStop;
    }

    public boolean isFavouriteStop() {
        return isFavouriteStop;
    }

    public boolean isHasShelter() {
        return hasShelter;
    }

    public boolean isPlatformStop() {
        return isPlatformStop;
    }

    public void readFromParcel(final Parcel in) {
        trackerID = in.readInt();
        stopNumber = in.readString();
        stopName = in.readString();
        cityDirection = in.readString();
        stopDescription = in.readString();
        suburb = in.readString();
        // createStringArray returns a new array of whatever length was written, and the array from
        // the constructor is discarded.
        routes = in.createStringArray();
        zone = in.readString();
        // The five booleans are read one byte each, with only 1 meaning true, in the order
        // writeToParcel writes them.
        isPlatformStop = in.readByte() == 1;
        isEasyAccessStop = in.readByte() == 1;
        hasShelter = in.readByte() == 1;
        isCityStop = in.readByte() == 1;
        IsInFreeZone = in.readByte() == 1;
        turnType = in.readString();
        connectingTrains = in.readString();
        connectingTrams = in.readString();
        connectingBuses = in.readString();
        pointsOfInterest = in.readString();
        latitudeE6 = in.readInt();
        longitudeE6 = in.readInt();
        // isFavouriteStop and length are not read, so they keep their default values.
        ftzImageId = in.readInt();
    }

    public void setCityDirection(final String cityDirection) {
        this.cityDirection = cityDirection;
    }

    public void setCityStop(final boolean cityStop) {
        isCityStop = cityStop;
    }

    public void setConnectingBuses(final String connectingBuses) {
        this.connectingBuses = connectingBuses;
    }

    public void setConnectingTrains(final String connectingTrains) {
        this.connectingTrains = connectingTrains;
    }

    public void setConnectingTrams(final String connectingTrams) {
        this.connectingTrams = connectingTrams;
    }

    public void setEasyAccessStop(final boolean easyAccessStop) {
        isEasyAccessStop = easyAccessStop;
    }

    public void setFavouriteStop(final boolean favouriteStop) {
        isFavouriteStop = favouriteStop;
    }

    public void setFtzImageId(final int id) {
        ftzImageId = id;
    }

    public void setHasShelter(final boolean hasShelter) {
        this.hasShelter = hasShelter;
    }

    public void setIsInFreeZone(final boolean inFreeZone) {
        IsInFreeZone = inFreeZone;
    }

    public void setLatitudeE6(final int latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    public void setLength(final int length) {
        this.length = length;
    }

    public void setLongitudeE6(final int longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }

    public void setPlatformStop(final boolean platformStop) {
        isPlatformStop = platformStop;
    }

    public void setPointsOfInterest(final String pointsOfInterest) {
        this.pointsOfInterest = pointsOfInterest;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getRoutes.
     */
    public void setRoutes(final String[] routesArray) {
        routes = routesArray;
    }

    public void setStopDescription(final String stopDescription) {
        this.stopDescription = stopDescription;
    }

    public void setStopName(final String stopName) {
        this.stopName = stopName;
    }

    public void setStopNumber(final String stopNumber) {
        this.stopNumber = stopNumber;
    }

    public void setSuburb(final String suburb) {
        this.suburb = suburb;
    }

    public void setTrackerID(final int trackerID) {
        this.trackerID = trackerID;
    }

    public void setTurnType(final String turnType) {
        this.turnType = turnType;
    }

    public void setZone(final String zone) {
        this.zone = zone;
    }

    @NonNull
    @Override
    public String toString() {
        return "Stop number = " + stopNumber + " ,stop name = " + stopName + ", suburb = " + suburb;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(trackerID);
        dest.writeString(stopNumber);
        // A null string is written as a single space, so a stop with a null stopName is read back
        // with stopName " ". stopNumber and zone are written as given, null included.
        dest.writeString(stopName != null ? stopName : " ");
        dest.writeString(cityDirection != null ? cityDirection : " ");
        dest.writeString(stopDescription != null ? stopDescription : " ");
        dest.writeString(suburb != null ? suburb : " ");
        // A null routes array is written as a one-element array holding " ", so the rebuilt stop
        // gets a non-null routes array.
        dest.writeStringArray(routes != null ? routes : new String[]{" "});
        dest.writeString(zone);
        dest.writeByte((byte) (isPlatformStop ? 1 : 0));
        dest.writeByte((byte) (isEasyAccessStop ? 1 : 0));
        dest.writeByte((byte) (hasShelter ? 1 : 0));
        dest.writeByte((byte) (isCityStop ? 1 : 0));
        dest.writeByte((byte) (IsInFreeZone ? 1 : 0));
        dest.writeString(turnType != null ? turnType : " ");
        dest.writeString(connectingTrains != null ? connectingTrains : " ");
        dest.writeString(connectingTrams != null ? connectingTrams : " ");
        dest.writeString(connectingBuses != null ? connectingBuses : " ");
        dest.writeString(pointsOfInterest != null ? pointsOfInterest : " ");
        // The coordinates and the image id are written last as ints; readFromParcel reads them in
        // this same order.
        dest.writeInt(latitudeE6);
        dest.writeInt(longitudeE6);
        dest.writeInt(ftzImageId);
    }
}
