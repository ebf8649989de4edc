/*
 * Tractor model shared by Gson (tractor_model_* and brand_id keys), Room's "model" table and
 * Parcel. Room can use only the no-argument constructor, since the other two are @Ignore. Parcel
 * carries id, name and brandId, but not the selected mark, so a model passed through a Parcel
 * comes back unselected.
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
 * getId() is a primitive int, because the filter adapter compares ids with ==.
 */
@Entity(tableName = "model")
public class Model implements Parcelable {

    /**
     * Primitive, so a model whose JSON has no "tractor_model_id" key gets id 0.
     */
    @PrimaryKey
    @SerializedName("tractor_model_id")
    @Expose
    private int id;

    @SerializedName("tractor_model_name")
    @Expose
    private String name;

    /**
     * The brand the model belongs to; the models of a brand are looked up by it.
     */
    @SerializedName("brand_id")
    @Expose
    private int brandId;

    /**
     * Check mark of the filter list; neither a column nor part of the JSON.
     */
    @Ignore
    private transient boolean selected;

    /**
     * Room and Gson create models through this constructor and set the fields afterwards.
     */
    public Model() {
    }

    /**
     * For list entries built by hand; brandId stays 0 unless setBrandId is called.
     */
    @Ignore
    public Model(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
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

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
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
        dest.writeInt(brandId);
    }

    /**
     * Must read the fields in writeToParcel's order: id, name, brandId.
     */
    @Ignore
    protected Model(Parcel in) {
        id = in.readInt();
        name = in.readString();
        brandId = in.readInt();
    }

    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel source) {
            return new Model(source);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
