/*
 * A mutable holder of four strings that can be passed between screens in a Parcel. writeToParcel
 * writes title, date, content and link in that order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in the same order. Any field added must be written and read at
 * the same position in both places, or the values shift into the wrong fields.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the service-change RSS feed: its title, date, content and link. Parcelable so that
 * the feed list can hand an item to the screen that shows it.
 */
public class ServiceChangeRSSItem implements Parcelable {
    /**
     * Android finds this object by the public static field named exactly CREATOR when it rebuilds
     * an item from a Parcel; newArray only allocates the array.
     */
    public static final Creator<ServiceChangeRSSItem> CREATOR = new Creator<ServiceChangeRSSItem>() {
        @Override
        public ServiceChangeRSSItem createFromParcel(final Parcel in) {
            return new ServiceChangeRSSItem(in);
        }

        @Override
        public ServiceChangeRSSItem[] newArray(final int size) {
            return new ServiceChangeRSSItem[size];
        }
    };
    private String title;
    private String date;
    private String content;
    private String link;

    /**
     * This constructor leaves all four fields null for a parser to fill through the setters.
     * Parcel's writeString and readString carry null values through unchanged.
     */
    public ServiceChangeRSSItem() {

    }

    private ServiceChangeRSSItem(final Parcel in) {
        title = in.readString();
        date = in.readString();
        content = in.readString();
        link = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(content);
        dest.writeString(link);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(final String link) {
        this.link = link;
    }
}
