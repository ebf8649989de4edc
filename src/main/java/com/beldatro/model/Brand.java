package com.beldatro.model;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The kind ("brand_type": new_tractor, old_tractor or implement) and the positions come from
 * BrandParent and are columns too. getId() is an Integer, because the filter removes ids from an
 * ArrayList<Integer> by value.
 */
@Entity(tableName = "brand")
public class Brand extends BrandParent {

    @PrimaryKey
    @NonNull
    @SerializedName("brand_id")
    @Expose
    private Integer id;

    @SerializedName("brand_name")
    @Expose
    private String name;

    /**
     * Logo file name, joined to the "brandBaseURL" preference by the caller.
     */
    @SerializedName("brand_image")
    @Expose
    private String image;

    /**
     * Check mark of the filter list; neither a column nor part of the JSON.
     */
    @Ignore
    private transient boolean selected;

    public Brand() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Writes BrandParent's fields first, then id, name, image; the Parcel constructor reads them in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Ignore
    protected Brand(Parcel in) {
        super(in);
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        image = in.readString();
    }

    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
