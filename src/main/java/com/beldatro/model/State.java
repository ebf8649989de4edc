/*
 * State with Gson keys state_id and state_name that also crosses Parcels, for instance inside
 * User; writeToParcel and the Parcel constructor both handle id, then name.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class State implements Parcelable {

    @SerializedName("state_id")
    @Expose
    private int id;

    @SerializedName("state_name")
    @Expose
    private String name;

    /**
     * State has no no-argument constructor, so Gson does not call this one and sets id and name
     * straight from the JSON keys.
     */
    public State(int id, String name) {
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

    /**
     * Reading out of order would misplace every field that follows.
     */
    protected State(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
