/*
 * Holds a total distance and a travelled distance as public floats.
 */
package com.garlenix.tramtracker.objects;

public class DistanceTravelled {
    public float totalDistance, travelledDistance;
}
