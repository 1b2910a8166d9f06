package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ServiceDisruption implements Parcelable {
    public static final Creator<ServiceDisruption> CREATOR = new Creator<ServiceDisruption>() {
        @Override
        public ServiceDisruption createFromParcel(final Parcel in) {
            return new ServiceDisruption(in);
        }

        @Override
        public ServiceDisruption[] newArray(final int size) {
            return new ServiceDisruption[size];
        }
    };
    /**
     * Both boolean fields stay false unless their setters are called.
     */
    private boolean hasAdditionalInfoOnWebsite;
    private String disruptionDescription;
    private String messageId;
    private String routeNumber;
    private boolean isText;

    public ServiceDisruption() {

    }

    /**
     * Private; reached only through CREATOR when rebuilding from a parcel.
     */
    private ServiceDisruption(final Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisruptionDescription() {
        return disruptionDescription;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public boolean isHasAdditionalInfoOnWebsite() {
        return hasAdditionalInfoOnWebsite;
    }

    public boolean isText() {
        return isText;
    }

    public void readFromParcel(final Parcel in) {
        // Reads in the order writeToParcel writes: route number first, then description.
        routeNumber = in.readString();
        disruptionDescription = in.readString();
    }

    public void setDisruptionDescription(final String disruptionDescription) {
        this.disruptionDescription = disruptionDescription;
    }

    public void setHasAdditionalInfoOnWebsite(final boolean hasAdditionalInfoOnWebsite) {
        this.hasAdditionalInfoOnWebsite = hasAdditionalInfoOnWebsite;
    }

    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public void setRouteNumber(final String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public void setText(final boolean isText) {
        this.isText = isText;
    }

    @NonNull
    @Override
    public String toString() {
        return "RouteNo = " + routeNumber + ", disrutionDisruption = " + disruptionDescription;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(routeNumber);
        dest.writeString(disruptionDescription);
    }
}
