/*
 * Holds a vehicle number and a stop tracker ID in package-private fields with no accessors.
 */
package com.garlenix.tramtracker.objects;

public class Alarm {
    int vehicleNo;
    String stopTramTrackerId;
}
