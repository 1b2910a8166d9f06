/*
 * Collects Route objects and orders all of their upcoming trams by arrival time. Routes are added
 * with addToGroup, then generateServicesOrderedList fills orderIndex, which size and the
 * getNextService methods read through. checkForGroupType looks only at the first route's trams to
 * set the two group flags. Parceling carries the flags, routes and earliest time but not
 * orderIndex, so a rebuilt instance reports size zero until the ordered list is generated again.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DestinationGroup implements Parcelable {
    private boolean isGroup = false;
    private boolean isGroupByDestination = false;
    private ArrayList<Route> routes = new ArrayList<Route>();
    /**
     * Each entry is {index into routes, index into that route's getNextServices()}, and the list
     * is kept in ascending arrival-time order.
     */
    private ArrayList<int[]> orderIndex = new ArrayList<int[]>();
    private Date tramEarliestTime;


    public DestinationGroup() {}
    private DestinationGroup(Parcel in) {
        this();
        readFromParcel(in);
    }

    public void addToGroup(Route rt) {
        routes.add(rt);
    }

    /**
     * Compares every tram of the first route with that route's first tram and stops at the first
     * difference. A different headboard sets both flags. Otherwise a different destination sets
     * only isGroup. This method only ever sets flags; it never clears them.
     */
    public void checkForGroupType() {
        if (routes != null && !routes.isEmpty()) {
            Route rt = routes.get(0);
            if (rt.getNextServices() != null && !rt.getNextServices().isEmpty()) {
                Tram tr = rt.getNextServices().get(0);
                String headboardNo = tr.getHeadboardNo();
                String destination = tr.getDestination();

                // check identical trams, same route on wanting to travel to a different 
                // destination, eg. Pascoe Vale station via Flemington bridge or 
                // Pascoe Vale station via Moreland station

                Iterator<Tram> iter = rt.getNextServices().iterator();
                while (iter.hasNext()) {
                    Tram t = iter.next();
                    // different route and destination
                    if (!t.getHeadboardNo().equals(headboardNo)) {
                        isGroup = true;
                        isGroupByDestination = true;
                        break;
                    }
                    // same route, different destination
                    if (!t.getDestination().equals(destination)) {
                        isGroup = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Expects orderIndex to be empty, because it is not cleared here and each call adds every tram
     * again. Example: route 0 has trams at 10:05 and 10:20, and route 1 has one at 10:10. The
     * order becomes [(0,0)], then [(0,0),(0,1)], then [(0,0),(1,0),(0,1)].
     */
    public void generateServicesOrderedList() {

        for (int i = 0; i < routes.size(); i++) {
            Route rt = routes.get(i);
            for (int j = 0; j < rt.getNextServices().size(); j++) {
                Tram t = rt.getNextServices().get(j);
                int[] a = new int[2];
                a[0] = i;
                a[1] = j;
                insertReference(t, a, 0);
            }
        }
    }

    public String getDestination() {
        String destination = "";
        // size() counts orderIndex, not routes, so this returns an empty string until
        // generateServicesOrderedList has run.
        if (this.size() > 0) {
            Route r = routes.get(0);
            ArrayList<Tram> trams = r.getNextServices();
            if (trams != null && !trams.isEmpty()) {
                Tram tr = trams.get(0);
                destination = tr.getDestination();
            }
        }
        return destination;
    }

    public String getHeadboardRoute() {
        String route = "";
        // As with getDestination, this returns an empty string until the ordered list exists.
        if (this.size() > 0) {
            Route r = routes.get(0);
            ArrayList<Tram> trams = r.getNextServices();
            if (trams != null && !trams.isEmpty()) {
                Tram tr = trams.get(0);
                route = tr.getHeadboardNo();
            }
        }
        return route;
    }

    public Route getNextServiceRoute(int pos) {
        // Unlike getNextServiceTram, a pos outside orderIndex throws IndexOutOfBoundsException
        // here.
        int[] indexes = orderIndex.get(pos); 
        return routes.get(indexes[0]);
    }

    public Tram getNextServiceTram(int pos) {
        // Returns null instead of throwing when pos or either stored index is out of range, for
        // example after setRoutes replaced the list that orderIndex points into.
        try {
            int[] indexes = orderIndex.get(pos);
            Route rt = routes.get(indexes[0]);

            return rt.getNextServices().get(indexes[1]);
        } catch (IndexOutOfBoundsException e) {

        }
        return null;
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public Date getTramEarliestTime() {
        return tramEarliestTime;
    }

    /**
     * Moves forward from pos one step per recursive call until it finds a tram that arrives
     * strictly later, then inserts before it. A tram with an equal time goes after the existing
     * ones, so ties keep insertion order. Recursion depth can reach the length of the list.
     */
    public void insertReference(Tram t, int[] a, int pos) {
        if (orderIndex.isEmpty()) {
            orderIndex.add(a);
        } else {
            if (pos == orderIndex.size()) {
                orderIndex.add(a);
            } else {

                // Compares against the tram already at pos, resolved through its stored pair of
                // indexes.
                Tram tr = this.getNextServiceTram(pos);
                if (t.getArrivalTime().before(tr.getArrivalTime())) {
                    orderIndex.add(pos, a);
                } else {
                    // keep looking
                    insertReference(t, a, pos + 1);
                }
            }
        }
    }

    public boolean isGroup() {
        return isGroup;
    }

    public boolean isGroupByDestination() {
        return isGroupByDestination;
    }

    /**
     * Must read in writeToParcel's order: two flag bytes, the route list, then the date.
     */
    public void readFromParcel(Parcel in) {
        isGroup = in.readByte() == 1;
        isGroupByDestination = in.readByte() == 1;
        in.readTypedList(routes, Route.CREATOR);
        // If null was written, this reads back null, so tramEarliestTime can stay null.
        tramEarliestTime = (Date) in.readSerializable();
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setGroupByDestination(boolean isGroupByDestination) {
        this.isGroupByDestination = isGroupByDestination;
    }

    public void setRoutes(ArrayList<Route> routes) {
        this.routes = routes;
    }

    public void setTramEarliestTime(Date earliestTime) {
        this.tramEarliestTime = earliestTime;
    }

    public int size() {
        return orderIndex.size();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isGroup ? 1 : 0));
        parcel.writeByte((byte) (isGroupByDestination ? 1 : 0));
        parcel.writeTypedList(routes);
        parcel.writeSerializable(tramEarliestTime);
    }

    public static final Parcelable.Creator<DestinationGroup> CREATOR = new Parcelable.Creator<DestinationGroup>() {
        @Override
        public DestinationGroup createFromParcel(Parcel in) {
            return new DestinationGroup(in);
        }

        @Override
        public DestinationGroup[] newArray(int size) {
            return new DestinationGroup[size];
        }
    };
}
