/*
 * Describes a tram route: its number, description, up and down destinations with a flag choosing
 * between them, a variant destination, colour, main-route number and a list of next services. It
 * is parcelable, with writeToParcel and readFromParcel sharing one field order, and the nested
 * Tram list is rebuilt through Tram.CREATOR. Equality and hashing use only routeNumber, so Route
 * objects with the same number compare equal whatever their other fields hold.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

public class Route implements Parcelable {

    private String routeNumber = null;
    private String description = null;
    private boolean isUpDestination;
    private String upDestination = null;
    private String downDestination = null;
    private String variantDestination = null;
    /**
     * Starts as an empty list, so readFromParcel has a list to fill and getNextServices returns
     * non-null until a setter passes null.
     */
    private ArrayList<Tram> nextServices = new ArrayList<>();
    private String colour;
    private boolean isMainRoute;
    private String mainRouteNo;

    public Route(){

    }

    /**
     * Returns upDestination when isUpDestination is true and downDestination otherwise;
     * variantDestination is not considered.
     */
    public String getDestination(){
        return  isUpDestination ? upDestination : downDestination;
    }

    private Route(Parcel parcel){
        this();
        // By now the field initialiser has created the empty nextServices list that readFromParcel
        // fills.
        readFromParcel(parcel);
    }

    public boolean isMainRoute() {
        return isMainRoute;
    }

    public String getMainRouteNo() {
        return mainRouteNo;
    }

    public void setMainRouteNo(String mainRouteNo) {
        this.mainRouteNo = mainRouteNo;
    }

    public void setMainRoute(boolean mainRoute) {
        isMainRoute = mainRoute;
    }

    public String getColour(){
        return colour;
    }

    public String getDescription(){
        return description;
    }

    public String getDownDestination(){
        return downDestination;
    }

    public ArrayList<Tram> getNextServices() {
        return nextServices;
    }

    public String getRouteNumber(){
        return routeNumber;
    }

    public String getUpDestination(){
        return upDestination;
    }

    public String getVariantDestination(){
        return variantDestination;
    }

    public boolean isUpDestination(){
        return isUpDestination;
    }

    public void readFromParcel(Parcel parcel) {
        routeNumber = parcel.readString();
        description = parcel.readString();
        isUpDestination = parcel.readByte() == 1;
        upDestination = parcel.readString();
        downDestination = parcel.readString();
        variantDestination = parcel.readString();
        // Rebuilds each Tram with Tram.CREATOR into the existing nextServices list, so that list
        // must be non-null when this runs.
        parcel.readTypedList(nextServices, Tram.CREATOR);
        colour = parcel.readString();
        isMainRoute = parcel.readByte() == 1;
        mainRouteNo = parcel.readString();
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownDestination(String downDestination) {
        this.downDestination = downDestination;
    }

    public void setIsUpDestination(boolean upDestination) {
        this.isUpDestination = upDestination;
    }

    public void setNextServices(ArrayList<Tram> nextServices) {
        this.nextServices = nextServices;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public void setUpDestination(String upDestination) {
        this.upDestination = upDestination;
    }

    public void setVariantDestination(String variantDestination) {
        this.variantDestination = variantDestination;
    }

    @Override
    public String toString() {
        return "route no = " + routeNumber + ", nextServices = " + nextServices + ", destination = "
                + upDestination + " & " + downDestination + "mainRouteNo = " + mainRouteNo ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(routeNumber);
        dest.writeString(description);
        // The boolean is written as byte 1 or 0, and readFromParcel restores it by testing
        // readByte() == 1.
        dest.writeByte((byte) (isUpDestination ? 1 : 0));
        dest.writeString(upDestination);
        dest.writeString(downDestination);
        dest.writeString(variantDestination);
        // Writes the Trams as a typed list, which readTypedList reads back into the same number of
        // entries.
        dest.writeTypedList(nextServices);
        dest.writeString(colour);
        dest.writeByte((byte) (isMainRoute ? 1 : 0));
        dest.writeString(mainRouteNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Route route = (Route) o;
        // Only routeNumber is compared, and two routes whose numbers are both null also count as
        // equal.
        return Objects.equals(routeNumber, route.routeNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal routes always produce equal
        // hash codes.
        return Objects.hash(routeNumber);
    }

    /**
     * Rebuilds a route through the private Parcel constructor, which is reachable only from inside
     * this class.
     */
    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int i) {
            return new Route[i];
        }
    };
}
