/*
 * Pairs a TicketOutlet with an integer distance and makes the pair Parcelable, in the same way as
 * NearbyStop. writeToParcel writes the outlet as a nested Parcelable and then the distance, and
 * readFromParcel reads them back in that order.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbyTicketOutlet implements Parcelable {
    private TicketOutlet ticketOutlet;
    private int intDistance;

    public NearbyTicketOutlet() {}

    public NearbyTicketOutlet(TicketOutlet ticketOutlet, int intDistance) {
        this.ticketOutlet = ticketOutlet;
        this.intDistance = intDistance;
    }

    private NearbyTicketOutlet(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIntDistance() {
        return intDistance;
    }

    public TicketOutlet getTicketOutlet() {
        return ticketOutlet;
    }

    public void readFromParcel(Parcel in) {
        // NearbyTicketOutlet's class loader is used to find the nested TicketOutlet's CREATOR. The
        // read order must match writeToParcel.
        ticketOutlet = in.readParcelable(NearbyTicketOutlet.class.getClassLoader());
        intDistance = in.readInt();
    }

    public void setIntDistance(int intDistance) {
        this.intDistance = intDistance;
    }

    public void setTicketOutlet(TicketOutlet ticketOutlet) {
        this.ticketOutlet = ticketOutlet;
    }

    @Override
    public String toString() {
        // Needs a non-null ticketOutlet, which the no-argument constructor leaves unset.
        return "Outlet name = " + ticketOutlet.getName() + ", distance = " + intDistance;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Flags of 0 are passed on to TicketOutlet's own writeToParcel.
        parcel.writeParcelable(ticketOutlet, 0);
        parcel.writeInt(intDistance);
    }

    public static final Parcelable.Creator<NearbyTicketOutlet> CREATOR = new Parcelable.Creator<NearbyTicketOutlet>() {
        @Override
        public NearbyTicketOutlet createFromParcel(Parcel in) {
            return new NearbyTicketOutlet(in);
        }

        @Override
        public NearbyTicketOutlet[] newArray(int size) {
            return new NearbyTicketOutlet[size];
        }
    };
}
