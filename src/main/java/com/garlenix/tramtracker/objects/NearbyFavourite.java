/*
 * Pairs a Favourite with an integer distance; unlike NearbyStop, it is not Parcelable.
 */
package com.garlenix.tramtracker.objects;

import java.util.Arrays;

public class NearbyFavourite {
    private Favourite favourite;
    private int distance;

    public NearbyFavourite() {}

    public NearbyFavourite(Favourite f, int d) {
        favourite = f;
        distance = d;
    }

    public int getDistance() {
        return distance;
    }

    public Favourite getFavourite() {
        return favourite;
    }

    public void setDistance(int d) {
        distance = d;
    }

    public void setFavourite(Favourite f) {
        favourite = f;
    }

    @Override
    public String toString() {
        // Needs a non-null favourite with a non-null route list, which a Favourite rebuilt from a
        // Parcel does not have.
        return "favourite: " + favourite + " distance: " + distance + "routes: " + Arrays.deepToString(favourite.getAlRoutes().toArray());
    }
}
