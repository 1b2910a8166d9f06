/*
 * Pairs a stop with the predicted time a tram reaches it, and makes the pair parcelable. The stop
 * is written first as a nested parcelable and the arrival time second as epoch milliseconds, and
 * readFromParcel reads them back in that same order.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PredictedArrivalTime implements Parcelable {
    Date arrivalTime;
    Stop stop;

    public PredictedArrivalTime(Date arrivalTime, Stop stop){
        this.arrivalTime = arrivalTime;
        this.stop = stop;
    }
    private PredictedArrivalTime(Parcel parcel){
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public Stop getStop() {
        return stop;
    }

    public void readFromParcel(Parcel parcel) {
        // Passes Stop's class loader so the nested object's own creator can be found while
        // reading.
        stop = parcel.readParcelable(Stop.class.getClassLoader());
        // A null arrival time was written as 0, so it comes back as a Date at the epoch rather
        // than as null.
        arrivalTime = new Date(parcel.readLong());
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setStop(Stop stop) {
        this.stop = stop;
    }

    @Override
    public String toString() {
        return "Date = " + arrivalTime + ", stop =  " + stop;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(stop, 0);
        // A primitive long cannot carry null, so a missing time is sent as 0 milliseconds.
        dest.writeLong(arrivalTime == null ? 0 : arrivalTime.getTime());
    }

    public static final Parcelable.Creator<PredictedArrivalTime> CREATOR = new Parcelable.Creator<PredictedArrivalTime>() {

        // This simply calls our new constructor (typically private) and
        // passes along the unmarshalled `Parcel`, and then returns the new
        // object!
        @Override
        public PredictedArrivalTime createFromParcel(Parcel in) {
            return new PredictedArrivalTime(in);
        }

        @Override
        public PredictedArrivalTime[] newArray(int i) {
            return new PredictedArrivalTime[i];
        }
    };
}
