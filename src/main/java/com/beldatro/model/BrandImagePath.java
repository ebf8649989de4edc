/*
 * Carries one brand logo path, read from the brandLogoPath JSON key, so it can pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must stay in step,
 * one string out and one string in. A null path survives the round trip.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandImagePath implements Parcelable {
    @SerializedName("brandLogoPath")
    @Expose
    private String brandBaseUrl;

    public String getBrandBaseUrl() {
        return brandBaseUrl;
    }

    public void setBrandBaseUrl(String brandBaseUrl) {
        this.brandBaseUrl = brandBaseUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandBaseUrl);
    }

    public BrandImagePath() {
    }

    protected BrandImagePath(Parcel in) {
        brandBaseUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances. newArray lets it allocate
     * typed arrays of them.
     */
    public static final Creator<BrandImagePath> CREATOR = new Creator<BrandImagePath>() {
        @Override
        public BrandImagePath createFromParcel(Parcel source) {
            return new BrandImagePath(source);
        }

        @Override
        public BrandImagePath[] newArray(int size) {
            return new BrandImagePath[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
