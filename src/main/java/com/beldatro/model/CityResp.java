/*
 * Holds the list of cities from a reply and passes it between Android components as a Parcelable.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityResp extends MyResponse implements Parcelable {
    @SerializedName("data")
    @Expose
    private List<City> cities = null;

    public CityResp() {
    }

    /**
     * createTypedArrayList pairs with writeTypedList below. It rebuilds each element through
     * City.CREATOR and returns null when a null list was written.
     */
    protected CityResp(Parcel in) {
        cities = in.createTypedArrayList(City.CREATOR);
    }

    public static final Creator<CityResp> CREATOR = new Creator<CityResp>() {
        @Override
        public CityResp createFromParcel(Parcel in) {
            return new CityResp(in);
        }

        @Override
        public CityResp[] newArray(int size) {
            return new CityResp[size];
        }
    };

    public List<City> getCity() {
        return cities;
    }

    public void setCity(List<City> cities) {
        this.cities = cities;
    }

    /**
     * Only the city list is written here, so nothing held by MyResponse is restored by the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cities);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
