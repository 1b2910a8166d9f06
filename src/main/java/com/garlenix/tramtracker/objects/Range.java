/*
 * Holds a suburb index, a location and a length; the constructor takes them in that order.
 */
package com.garlenix.tramtracker.objects;

public class Range {
    public Range(int suburbLoc, int loc, int leng){
        location = loc;
        lenght = leng;
        suburbIndex = suburbLoc;
    }

    public int location;
    public int lenght;
    public int suburbIndex;
    String suburb;

    @Override
    public String toString() {
        return "sub index: " + suburbIndex + " loc:" + location +  " len: " + lenght;
    }
}
