/*
 * An immutable pair. distance is an int of metres and id is a short, so an id above 32767 cannot
 * be held and would have to be narrowed by the caller.
 */
package com.garlenix.tramtracker.objects;

/**
 * A ticket outlet's id with its distance in metres from the user, so that outlets can be sorted
 * by distance before their details are read.
 */
public class DistanceAndId {
    private final int distance;
    private final short id;

    public DistanceAndId(int distance, short id) {
        this.distance = distance;
        this.id = id;
    }

    public int getDistance() {
        return distance;
    }

    public short getId() {
        return id;
    }
}
