/*
 * Pairs a Stop with an integer distance and makes the pair Parcelable. writeToParcel writes the
 * stop as a nested Parcelable and then the distance, and readFromParcel reads them back in that
 * order.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbyStop implements Parcelable {
    private Stop stop;
    private int intDistance;

    public NearbyStop() {}

    public NearbyStop(Stop stop, int intDistance) {
        this.stop = stop;
        this.intDistance = intDistance;
    }

    private NearbyStop(Parcel in) {
        // No this() call is needed, because readFromParcel assigns both fields.
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIntDistance() {
        return intDistance;
    }

    public Stop getStop() {
        return stop;
    }

    public void readFromParcel(Parcel in) {
        // NearbyStop's class loader is used to locate the nested Stop's CREATOR.
        stop = in.readParcelable(NearbyStop.class.getClassLoader());
        intDistance = in.readInt();
    }

    public void setIntDistance(int intDistance) {
        this.intDistance = intDistance;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    @Override
    public String toString() {
        // Needs a non-null stop, which the no-argument constructor leaves unset.
        return "Stop name = " + stop.getStopName() + ", distance = " + intDistance;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Flags of 0 are passed on to Stop's own writeToParcel.
        parcel.writeParcelable(stop, 0);
        parcel.writeInt(intDistance);
    }

    public static final Parcelable.Creator<NearbyStop> CREATOR = new Parcelable.Creator<NearbyStop>() {
        @Override
        public NearbyStop createFromParcel(Parcel in) {
            return new NearbyStop(in);
        }

        @Override
        public NearbyStop[] newArray(int size) {
            return new NearbyStop[size];
        }
    };
}
