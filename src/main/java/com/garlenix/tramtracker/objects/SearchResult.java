/*
 * Holds the outcome of one search: the keyword, six flags recording which kinds of place were
 * searched for, and separate lists of stops, ticket outlets and points of interest. The results
 * can be read as one combined list in the fixed order stops, outlets, points of interest. That
 * list can be returned whole, or cut to its first 150 entries without altering the stored lists.
 * The stored lists themselves can also be trimmed to 150 entries in total. The object crosses
 * Android component boundaries as a Parcelable, so writeToParcel and readFromParcel must handle
 * the keyword, the flags and the lists in the same order.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SearchResult implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, so what a parcel yields depends entirely
     * on the order readFromParcel reads it.
     */
    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(final Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(final int size) {
            return new SearchResult[size];
        }
    };
    //search for
    private boolean searchStop;
    private boolean searchShelter;
    private boolean searchAccessible;
    private boolean searchShelterAccessible;
    private boolean searchOutlet;
    private boolean searchPOI;

    private String keyword;
    /**
     * The lists start empty rather than null, so getAllResults and limitTo150Results can run on a
     * fresh object and readTypedList has a list to fill.
     */
    private ArrayList<Stop> alStops = new ArrayList<>();
    private ArrayList<TicketOutlet> alTicketOutlet = new ArrayList<>();
    private ArrayList<PointOfInterest> alPointOfInterest = new ArrayList<>();

    public SearchResult() {

    }

    /**
     * Runs the empty constructor and then fills the fields from the parcel; the list fields are
     * already set by their initializers at that point.
     */
    public SearchResult(final Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns up to 150 combined results. A shorter list is returned whole.
     */
    public ArrayList<Object> get150Results() {
        ArrayList<Object> temp = getAllResults();
        ArrayList<Object> finalArray = new ArrayList<>();

        // Worked example: 120 stops, 40 outlets and 10 points of interest give 170 combined
        // entries. Indexes 0 to 149 are copied, which is all 120 stops and the first 30 outlets,
        // with no points of interest.
        for (int i = 0; i < Math.min(150, temp.size()); i++) {
            finalArray.add(temp.get(i));
        }
        return finalArray;
    }

    public ArrayList<PointOfInterest> getAlPointOfInterest() {
        return alPointOfInterest;
    }

    public ArrayList<Stop> getAlStops() {
        return alStops;
    }

    public ArrayList<TicketOutlet> getAlTicketOutlet() {
        return alTicketOutlet;
    }

    /**
     * Copies references from the three lists into a new list each call, so changing the returned
     * list leaves the stored lists alone, though the elements themselves are shared.
     */
    public ArrayList<Object> getAllResults() {
        ArrayList<Object> allResults = new ArrayList<>();
        allResults.addAll(alStops);
        allResults.addAll(alTicketOutlet);
        allResults.addAll(alPointOfInterest);

        return allResults;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isSearchAccessible() {
        return searchAccessible;
    }

    public boolean isSearchOutlet() {
        return searchOutlet;
    }

    public boolean isSearchPOI() {
        return searchPOI;
    }

    public boolean isSearchShelter() {
        return searchShelter;
    }

    public boolean isSearchShelterAccessible() {
        return searchShelterAccessible;
    }

    public boolean isSearchStop() {
        return searchStop;
    }

    // Stops fill the 150 slots first, then ticket outlets, then points of interest
    public void limitTo150Results() {
        // Worked example: 100 stops, 80 outlets and 30 points of interest. Stops stay at 100 and
        // 50 slots remain, outlets are cut to 50 leaving 0, and points of interest are then
        // cleared. All changes happen in place.
        int numberOfRemainingResultsNeeded = 150;
        if (alStops.size() > numberOfRemainingResultsNeeded) {
            removeFrom(alStops, numberOfRemainingResultsNeeded);
        }
        numberOfRemainingResultsNeeded -= alStops.size();
        // A count of zero or less here means stops alone filled all 150 slots, so every ticket
        // outlet is dropped.
        if (numberOfRemainingResultsNeeded <= 0) {
            alTicketOutlet.clear();
        } else if (alTicketOutlet.size() > numberOfRemainingResultsNeeded) {
            removeFrom(alTicketOutlet, numberOfRemainingResultsNeeded);
        }
        numberOfRemainingResultsNeeded -= alTicketOutlet.size();
        // Reaching zero here means stops and outlets together used all 150 slots, leaving no room
        // for points of interest.
        if (numberOfRemainingResultsNeeded <= 0) {
            alPointOfInterest.clear();
        } else if (alPointOfInterest.size() > numberOfRemainingResultsNeeded) {
            removeFrom(alPointOfInterest, numberOfRemainingResultsNeeded);
        }
    }

    public void readFromParcel(final Parcel in) {
        keyword = in.readString();

        // Each flag travels as one byte, and only the value 1 reads back as true, matching the 1
        // or 0 that writeToParcel writes.
        searchStop = in.readByte() == 1;
        searchShelter = in.readByte() == 1;
        searchAccessible = in.readByte() == 1;
        searchShelterAccessible = in.readByte() == 1;
        searchOutlet = in.readByte() == 1;
        searchPOI = in.readByte() == 1;

        // readTypedList fills the existing lists with new elements built by each element type's
        // CREATOR.
        in.readTypedList(alStops, Stop.CREATOR);
        in.readTypedList(alTicketOutlet, TicketOutlet.CREATOR);
        in.readTypedList(alPointOfInterest, PointOfInterest.CREATOR);
    }

    /**
     * Keeps the first index elements of al and drops the rest from the end, so the kept items keep
     * their order; an index at or above the size leaves the list unchanged.
     */
    public void removeFrom(final ArrayList<?> al, final int index) {
        while (al.size() > index) {
            al.remove(al.size() - 1);
        }
    }

    /**
     * Replaces the list reference outright, so a later limitTo150Results trims the caller's list
     * as well.
     */
    public void setAlPointOfInterest(final ArrayList<PointOfInterest> alPointOfInterest) {
        this.alPointOfInterest = alPointOfInterest;
    }

    public void setAlStops(final ArrayList<Stop> alStops) {
        this.alStops = alStops;
    }

    public void setAlTicketOutlet(final ArrayList<TicketOutlet> alTicketOutlet) {
        this.alTicketOutlet = alTicketOutlet;
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public void setSearchAccessible(final boolean searchAccessible) {
        this.searchAccessible = searchAccessible;
    }

    public void setSearchOutlet(final boolean searchOutlet) {
        this.searchOutlet = searchOutlet;
    }

    public void setSearchPOI(final boolean searchPOI) {
        this.searchPOI = searchPOI;
    }

    public void setSearchShelter(final boolean searchShelter) {
        this.searchShelter = searchShelter;
    }

    public void setSearchShelterAccessible(final boolean searchShelterAccessible) {
        this.searchShelterAccessible = searchShelterAccessible;
    }

    public void setSearchStop(final boolean searchStop) {
        this.searchStop = searchStop;
    }

    @NonNull
    @Override
    public String toString() {
        return "alStops = " + alStops + ", alTicketOutlet = " + alTicketOutlet +
                ", alPointOfInterest = " + alPointOfInterest;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the keyword, then the six flags, then the three lists; readFromParcel consumes
        // them in exactly this order.
        dest.writeString(keyword);

        dest.writeByte((byte) (searchStop ? 1 : 0));
        dest.writeByte((byte) (searchShelter ? 1 : 0));
        dest.writeByte((byte) (searchAccessible ? 1 : 0));
        dest.writeByte((byte) (searchShelterAccessible ? 1 : 0));
        dest.writeByte((byte) (searchOutlet ? 1 : 0));
        dest.writeByte((byte) (searchPOI ? 1 : 0));

        dest.writeTypedList(alStops);
        dest.writeTypedList(alTicketOutlet);
        dest.writeTypedList(alPointOfInterest);
    }
}
