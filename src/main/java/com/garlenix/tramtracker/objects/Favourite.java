/*
 * Holds a saved Stop with a name, a sort order and a list of route strings. The copy constructor
 * assigns references, so the copy shares the same Stop and route list as its source. Parceling
 * writes only name, order and stop, so alRoutes is null in an instance rebuilt from a Parcel.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Favourite implements Parcelable {
    private String name;
    private int order;
    private Stop stop;
    private ArrayList<String> alRoutes;

    /**
     * Starts with an empty Stop so that getStop is non-null, while alRoutes starts as null.
     */
    public Favourite() {
        stop = new Stop();
    }

    public Favourite(Favourite f) {
        name = f.getName();
        order = f.getOrder();
        stop = f.getStop();
        alRoutes = f.getAlRoutes();
    }

    private Favourite(Parcel in) {
        // this() sets a fresh Stop, which readFromParcel then replaces with the parceled one.
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<String> getAlRoutes() {
        return alRoutes;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public Stop getStop() {
        return stop;
    }

    public void readFromParcel(Parcel in) {
        name = in.readString();
        order = in.readInt();
        // Stop's class loader lets the nested Stop be found and built from the Parcel.
        stop = in.readParcelable(Stop.class.getClassLoader());
    }

    public void setAlRoutes(ArrayList<String> routes) {
        this.alRoutes = routes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    @Override
    public String toString() {
        return "name = " + name + " order = " + order + " stop = " + stop;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(order);
        // Passes the PARCELABLE_WRITE_RETURN_VALUE flag on to Stop's writeToParcel. readFromParcel
        // reads name, order and stop in this same order.
        parcel.writeParcelable(stop, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Parcelable.Creator<Favourite> CREATOR = new Parcelable.Creator<Favourite>() {
        @Override
        public Favourite createFromParcel(Parcel in) {
            return new Favourite(in);
        }

        @Override
        public Favourite[] newArray(int size) {
            return new Favourite[size];
        }
    };
}
