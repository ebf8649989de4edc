/*
 * Links one brand to one type, read from brand_id and type_id, and serves both as a Room row and
 * as a Parcelable. The composite primary key makes each brand and type pair unique in
 * brand_type_master. A brand with three types therefore takes three rows.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Room fills and reads the private fields through the getters and setters below.
 */
@Entity(tableName = "brand_type_master", primaryKeys = {"brandId", "typeId"})
public class BrandTypeMaster implements Parcelable {


    @SerializedName("brand_id")
    @Expose
    private int brandId;
    @SerializedName("type_id")
    @Expose
    private int typeId;

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public String toString() {
        return "BrandTypeMaster{" +
                ", brandId=" + brandId +
                ", typeId=" + typeId +
                '}';
    }

    // brandId must come first on both sides. Because both values are ints, a swap would raise no
    // error and would quietly exchange them.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.brandId);
        dest.writeInt(this.typeId);
    }

    public BrandTypeMaster() {
    }

    protected BrandTypeMaster(Parcel in) {

        this.brandId = in.readInt();
        this.typeId = in.readInt();
    }

    public static final Parcelable.Creator<BrandTypeMaster> CREATOR = new Parcelable.Creator<BrandTypeMaster>() {
        @Override
        public BrandTypeMaster createFromParcel(Parcel source) {
            return new BrandTypeMaster(source);
        }

        @Override
        public BrandTypeMaster[] newArray(int size) {
            return new BrandTypeMaster[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
