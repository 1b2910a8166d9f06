/*
 * Holds a named, ordered list of Favourite objects and parcels that list with Favourite.CREATOR.
 * Favourite does not parcel its route list, so the favourites in a group rebuilt from a Parcel
 * have null route lists. The copy constructor shares its source's favourites list, so adding to
 * either group changes both.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavouritesGroup implements Parcelable {
    private String name;
    private int order;
    private ArrayList<Favourite> favourites;

    public FavouritesGroup() {
        // addFavourite and readFromParcel both rely on this list being non-null.
        favourites = new ArrayList<Favourite>();
    }

    public FavouritesGroup(FavouritesGroup fg) {
        name = fg.getName();
        order = fg.getOrder();
        favourites = fg.getFavourites();
    }

    private FavouritesGroup(Parcel in) {
        // readTypedList fills an existing list, which this() must create first.
        this();
        readFromParcel(in);
    }

    public void addFavourite(Favourite f) {
        favourites.add(f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<Favourite> getFavourites() {
        return favourites;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public void readFromParcel(Parcel in) {
        name = in.readString();
        order = in.readInt();
        // Reads name, then order, then the list, matching writeToParcel.
        in.readTypedList(favourites, Favourite.CREATOR);
    }

    public void setFavourites(ArrayList<Favourite> favourites) {
        this.favourites = favourites;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // The favourites part is printed through each Favourite's own toString.
        return "name = " + name + " order = " + order + " favourites = " + favourites;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(order);
        parcel.writeTypedList(favourites);
    }

    public static final Parcelable.Creator<FavouritesGroup> CREATOR = new Parcelable.Creator<FavouritesGroup>() {
        @Override
        public FavouritesGroup createFromParcel(Parcel in) {
            return new FavouritesGroup(in);
        }

        @Override
        public FavouritesGroup[] newArray(int size) {
            return new FavouritesGroup[size];
        }
    };
}
