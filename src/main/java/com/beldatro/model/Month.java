/*
 * Month number and display name, passed between screens as a Parcelable; the Parcel constructor
 * reads id, then name, the order writeToParcel writes them.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The id is the month number (1 to 12), sent as "month".
 */
public class Month implements Parcelable {
    private int id;
    private String name;

    public Month(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    protected Month(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    /**
     * CREATOR is the static field Android's Parcel looks up to rebuild a Month; newArray only
     * sizes an empty array.
     */
    public static final Creator<Month> CREATOR = new Creator<Month>() {
        @Override
        public Month createFromParcel(Parcel source) {
            return new Month(source);
        }

        @Override
        public Month[] newArray(int size) {
            return new Month[size];
        }
    };

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
