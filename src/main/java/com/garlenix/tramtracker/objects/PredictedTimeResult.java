/*
 * Holds one prediction result: the tram, its route, its list of predicted stop arrivals, flags and
 * details for disruptions, service changes and special events, plus a starting index and a
 * direction flag. There is only the default constructor with plain accessors, so object references
 * start null, booleans false and startingIndex 0 until a caller sets them.
 */
package com.garlenix.tramtracker.objects;

import java.util.ArrayList;

public class PredictedTimeResult {

    /**
     * Returns the list itself, not a copy; the field is also public, so callers can read or
     * replace it without going through the setter.
     */
    public ArrayList<PredictedArrivalTime> getAlPredictedArrivalTime() {
        return alPredictedArrivalTime;
    }
    public Route getRoute() {
        return route;
    }
    public ServiceChange getServiceChange() {
        return serviceChange;
    }
    public ServiceDisruption getServiceDisruption() {
        return serviceDisruption;
    }
    public SpecialEvent getSpecialEvent() {
        return specialEvent;
    }
    /**
     * Stored as a short, so it holds at most 32767, and the setter requires callers to cast from
     * int.
     */
    public short getStartingIndex() {
        return startingIndex;
    }
    public Tram getTram() {
        return tram;
    }
    public boolean isAccurate() {
        return isAccurate;
    }
    /**
     * The hasDisruption flag and the serviceDisruption object are set separately, and nothing here
     * keeps the flag in step with whether an object is present; the same holds for
     * hasServiceChange.
     */
    public boolean isHasDisruption() {
        return hasDisruption;
    }
    public boolean isHasServiceChange() {
        return hasServiceChange;
    }
    public boolean isUpDirection() {
        return upDirection;
    }
    public void setAccurate(boolean accurate) {
        isAccurate = accurate;
    }
    public void setAlPredictedArrivalTime(ArrayList<PredictedArrivalTime> alPredictedArrivalTime) {
        this.alPredictedArrivalTime = alPredictedArrivalTime;
    }
    public void setHasDisruption(boolean hasDisruption) {
        this.hasDisruption = hasDisruption;
    }
    public void setHasServiceChange(boolean hasServiceChange) {
        this.hasServiceChange = hasServiceChange;
    }
    public void setRoute(Route route) {
        this.route = route;
    }
    public void setServiceChange(ServiceChange serviceChange) {
        this.serviceChange = serviceChange;
    }
    public void setServiceDisruption(ServiceDisruption serviceDisruption) {
        this.serviceDisruption = serviceDisruption;
    }
    public void setSpecialEvent(SpecialEvent specialEvent) {
        this.specialEvent = specialEvent;
    }
    public void setStartingIndex(short startingIndex) {
        this.startingIndex = startingIndex;
    }
    public void setTram(Tram tram) {
        this.tram = tram;
    }
    public void setUpDirection(boolean upDirection) {
        this.upDirection = upDirection;
    }

    Tram tram;
    boolean isAccurate;
    Route route;
    public ArrayList<PredictedArrivalTime> alPredictedArrivalTime;

    boolean hasDisruption;
    boolean hasServiceChange;
    ServiceDisruption serviceDisruption;
    ServiceChange serviceChange;
    SpecialEvent specialEvent;

    short startingIndex;
    boolean upDirection;
}
