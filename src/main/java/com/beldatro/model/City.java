/*
 * City row shared by Gson (city_id and city_name), Room's "city" table and Parcel. Room uses the
 * no-argument constructor, since the other two are @Ignore. Only id and name go through the
 * Parcel, so the selected mark is lost on the way.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * getId() is an Integer, because the filter removes ids from an ArrayList<Integer> by value.
 */
@Entity(tableName = "city")
public class City implements Parcelable {

    /**
     * Boxed, yet writeToParcel unboxes it with writeInt, so id must be set before a City is
     * parceled.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("city_id")
    @Expose
    private Integer id;

    @SerializedName("city_name")
    @Expose
    private String name;

    /**
     * Check mark of the filter list; neither a column nor part of the JSON.
     */
    @Ignore
    private transient boolean selected;

    /**
     * Room and Gson build cities through this constructor and fill the fields afterwards.
     */
    public City() {
    }

    @Ignore
    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Reads id, then name, the order writeToParcel writes them; changing one side alone shifts
     * every field.
     */
    @Ignore
    protected City(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
