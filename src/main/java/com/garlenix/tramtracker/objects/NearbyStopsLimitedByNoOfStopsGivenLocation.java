/*
 * Holds the same three public NearbyStop lists as NearbyStopsLimitedByNoOfStops, with matching
 * accessors. No list is created here, so each one is null until it is set.
 */
package com.garlenix.tramtracker.objects;

import java.util.ArrayList;

public class NearbyStopsLimitedByNoOfStopsGivenLocation {
    public ArrayList<NearbyStop> nearbyStops, easyAccessStops, shelterStops;

    public ArrayList<NearbyStop> getEasyAccessStops() {
        return easyAccessStops;
    }

    public ArrayList<NearbyStop> getNearbyStops() {
        return nearbyStops;
    }

    public ArrayList<NearbyStop> getShelterStops() {
        return shelterStops;
    }

    public void setEasyAccessStops(ArrayList<NearbyStop> easyAccessStops) {
        this.easyAccessStops = easyAccessStops;
    }

    public void setNearbyStops(ArrayList<NearbyStop> nearbyStops) {
        this.nearbyStops = nearbyStops;
    }

    public void setShelterStops(ArrayList<NearbyStop> shelterStops) {
        this.shelterStops = shelterStops;
    }
}
