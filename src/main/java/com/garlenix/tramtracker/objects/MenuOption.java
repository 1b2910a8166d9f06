/*
 * Holds three ints for a menu entry: an ID and two values named as icon and name resources. The
 * Parcel constructor goes straight to readFromParcel, which reads the ints in the order
 * writeToParcel writes them.
 */
package com.garlenix.tramtracker.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuOption implements Parcelable {
    private int menuID, menuResourceIcon, menuResourceName;

    /**
     * Leaves all three values at 0.
     */
    public MenuOption() {}

    public MenuOption(int menuID, int menuResourceIcon, int menuResourceName) {
        this.menuID = menuID;
        this.menuResourceIcon = menuResourceIcon;
        this.menuResourceName = menuResourceName;
    }

    private MenuOption(Parcel in) {
        readFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public int getMenuID() {
        return menuID;
    }

    public int getMenuResourceIcon() {
        return menuResourceIcon;
    }

    public int getMenuResourceName() {
        return menuResourceName;
    }

    /**
     * All three values are ints, so reading them in a different order from writeToParcel would not
     * fail and would just swap values silently.
     */
    public void readFromParcel(Parcel in) {
        menuID = in.readInt();
        menuResourceIcon = in.readInt();
        menuResourceName = in.readInt();
    }

    public void setMenuID(int id) {
        menuID = id;
    }

    public void setMenuResourceIcon(int res) {
        menuResourceIcon = res;
    }

    public void setMenuResourceName(int res) {
        menuResourceName = res;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(menuID);
        parcel.writeInt(menuResourceIcon);
        parcel.writeInt(menuResourceName);
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MenuOption> CREATOR = new Parcelable.Creator<MenuOption>() {
        @Override
        public MenuOption createFromParcel(Parcel in) {
            return new MenuOption(in);
        }

        @Override
        public MenuOption[] newArray(int size) {
            return new MenuOption[size];
        }
    };
}
