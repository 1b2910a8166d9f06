package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class ServiceChange implements Parcelable {
    public static final Creator<ServiceChange> CREATOR = new Creator<ServiceChange>() {
        @Override
        public ServiceChange createFromParcel(final Parcel in) {
            return new ServiceChange(in);
        }

        @Override
        public ServiceChange[] newArray(final int size) {
            return new ServiceChange[size];
        }
    };
    private String routeNumber;
    private String changeDescription;

    public ServiceChange() {

    }

    /**
     * Private, so instances are built from a parcel only through CREATOR.
     */
    private ServiceChange(final Parcel in) {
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
        // Reads the route number and then the description, the order writeToParcel writes them;
        // swapping the order on one side only would exchange the two values.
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
