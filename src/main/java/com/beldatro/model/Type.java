/*
 * Implement type row shared by Gson (implement_type_id and implement_type_name), Room's "type"
 * table and Parcel. Room builds it with the no-argument constructor and the setters, since the
 * Parcel constructor is @Ignore. id and name go through the Parcel in that order and are read back
 * in the same order.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Implement type; BrandTypeMaster rows link it to brands by its id.
 */
@Entity(tableName = "type")
public class Type implements Parcelable {

    /**
     * Primitive primary key, so a Type whose JSON lacks implement_type_id gets 0.
     */
    @PrimaryKey
    @SerializedName("implement_type_id")
    @Expose
    private int id;

    @SerializedName("implement_type_name")
    @Expose
    private String name;

    public Type() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Ignore
    protected Type(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Type> CREATOR = new Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel source) {
            return new Type(source);
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
