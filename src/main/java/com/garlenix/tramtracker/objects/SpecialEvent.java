package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class SpecialEvent implements Parcelable {
    public static final Creator<SpecialEvent> CREATOR = new Creator<SpecialEvent>() {
        @Override
        public SpecialEvent createFromParcel(final Parcel in) {
            return new SpecialEvent(in);
        }

        @Override
        public SpecialEvent[] newArray(final int size) {
            return new SpecialEvent[size];
        }
    };
    private String routeNumber;
    private String changeDescription;

    public SpecialEvent() {

    }

    /**
     * Used only by CREATOR, which reads the fields back from a parcel.
     */
    private SpecialEvent(final Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChangeDescription() {
        return changeDescription;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public void readFromParcel(final Parcel in) {
        // Must read the route number and then the description, the order writeToParcel uses.
        routeNumber = in.readString();
        changeDescription = in.readString();
    }

    public void setChangeDescription(final String changeDescription) {
        this.changeDescription = changeDescription;
    }

    public void setRouteNumber(final String routeNumber) {
        this.routeNumber = routeNumber;
    }

    @NonNull
    @Override
    public String toString() {
        return "RouteNo = " + routeNumber + ", change description = " + changeDescription;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(routeNumber);
        dest.writeString(changeDescription);
    }
}
