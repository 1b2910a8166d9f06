/*
 * Groups Stop objects under one suburb name, with a separate stop count, starting from an empty
 * list, a zero count and an empty suburb. Equality and hashing use only the suburb name, so two
 * groups for the same suburb are equal even when their stops differ.
 */
package com.garlenix.tramtracker.objects;

import java.util.ArrayList;
import java.util.Objects;

public class RouteStopsBySuburb {
    public RouteStopsBySuburb(){
        stops = new ArrayList<>();
        ftzStopCount = 0;
        suburb = "";
    }
    int ftzStopCount;
    String suburb;
    ArrayList<Stop> stops;

    public void addStop(Stop stop){
        stops.add(stop);
    }
    public ArrayList<Stop> getStops(){
        return stops;
    }
    public String getSuburb(){
        return suburb;
    }
    /**
     * Returns the value last passed to setftzStopCount; it is not computed from the stops list.
     */
    public int getftzStopCount(){
        return ftzStopCount;
    }
    public void setStops(ArrayList<Stop> stops) {
        this.stops = stops;
    }
    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }
    public void setftzStopCount(int ftzStopCount) {
        this.ftzStopCount = ftzStopCount;
    }

    @Override
    public String toString() {
        return "Suburb = " + suburb + ", Stop = " + stops;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RouteStopsBySuburb that = (RouteStopsBySuburb) o;
        return Objects.equals(suburb, that.suburb);
    }

    @Override
    public int hashCode() {
        return Objects.hash(suburb);
    }
}
