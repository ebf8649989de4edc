/*
 * Year entry of an id and a display name that crosses Parcels; only the name has a getter, and
 * toString shows both, as in Year{id=3, name='abc'}.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Year implements Parcelable {
    private int id;
    private String name;

    public Year(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Year{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Reads id, then name, the order writeToParcel writes; CREATOR is the field Parcel looks up to
     * call it.
     */
    protected Year(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Year> CREATOR = new Creator<Year>() {
        @Override
        public Year createFromParcel(Parcel source) {
            return new Year(source);
        }

        @Override
        public Year[] newArray(int size) {
            return new Year[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
