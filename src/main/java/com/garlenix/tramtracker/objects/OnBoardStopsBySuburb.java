/*
 * Groups predicted arrival entries under one suburb name, with a separate stop count. A new
 * instance starts with an empty list, a zero count and an empty suburb, so the getters return
 * non-null values until a setter passes null.
 */
package com.garlenix.tramtracker.objects;

import java.util.ArrayList;

public class OnBoardStopsBySuburb {
    public OnBoardStopsBySuburb(){
        stops = new ArrayList<>();
        ftzStopCount = 0;
        suburb = "";
    }
    int ftzStopCount;
    String suburb;
    ArrayList<PredictedArrivalTime> stops;

    public void addStop(PredictedArrivalTime stop){
        stops.add(stop);
    }
    public ArrayList<PredictedArrivalTime> getStops(){
        return stops;
    }
    public String getSuburb(){
        return suburb;
    }
    /**
     * Returns only the value last given to setftzStopCount; it is not derived from the stops list.
     */
    public int getftzStopCount(){
        return ftzStopCount;
    }
    public void setStops(ArrayList<PredictedArrivalTime> stops) {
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
}
