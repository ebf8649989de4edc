/*
 * Represents a dealer read from the server: name, type, address, pincode, telephone, and one Brand
 * each for tractors and implements. Gson fills it by JSON key. The Parcelable code lets it travel
 * between Android components, with both Brand objects nested inside the same parcel.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parcel order: dealershipName, dealershipType, tractorBrand, implementBrand, address, pincode,
 * telephone; the constructor reads in this order, so any new field must go at the same position in
 * both.
 */
public class Dealer implements Parcelable{

    @SerializedName("dealership_name")@Expose
    private String dealershipName;

    public String getDealershipName() {
        return dealershipName;
    }

    public void setDealershipName(String dealershipName) {
        this.dealershipName = dealershipName;
    }

    @SerializedName("dealer_type")@Expose
    private String dealershipType;

    public String getDealershipType() {
        return dealershipType;
    }

    public void setDealershipType(String dealershipType) {
        this.dealershipType = dealershipType;
    }

    /**
     * This is a nested object: Gson builds it with Brand's own field mappings, and it is parceled
     * through Brand's own Parcelable code.
     */
    @SerializedName("tractor_brand")@Expose
    private Brand tractorBrand;

    public Brand getTractorBrand() {
        return tractorBrand;
    }

    public void setTractorBrand(Brand tractorBrand) {
        this.tractorBrand = tractorBrand;
    }

    @SerializedName("implement_brand")@Expose
    private Brand implementBrand;

    public Brand getImplementBrand() {
        return implementBrand;
    }

    public void setImplementBrand(Brand implementBrand) {
        this.implementBrand = implementBrand;
    }

    @SerializedName("address")@Expose
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @SerializedName("pincode")@Expose
    private String pincode;

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    @SerializedName("telephone")
    @Expose
    private String telephone;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dealershipName);
        dest.writeString(dealershipType);
        // writeParcelable records the Brand's class name ahead of its data and writes a marker for
        // null, so a dealer with no tractor brand still round-trips. Passing flags on keeps the
        // caller's write options for the nested object.
        dest.writeParcelable(tractorBrand,flags);
        dest.writeParcelable(implementBrand,flags);
        dest.writeString(address);
        dest.writeString(pincode);
        dest.writeString(telephone);
    }

    public Dealer() {
    }

    protected Dealer(Parcel in) {
        dealershipName = in.readString();
        dealershipType = in.readString();
        // The class loader lets readParcelable find Brand from the name written above. The call
        // returns null when null was written.
        tractorBrand = in.readParcelable(Brand.class.getClassLoader());
        implementBrand = in.readParcelable(Brand.class.getClassLoader());
        address = in.readString();
        pincode = in.readString();
        telephone = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when rebuilding a Dealer, including when the
     * Dealer sits inside another parcel or a Bundle.
     */
    public static final Creator<Dealer> CREATOR = new Creator<Dealer>() {
        @Override
        public Dealer createFromParcel(Parcel in) {
            return new Dealer(in);
        }

        @Override
        public Dealer[] newArray(int size) {
            return new Dealer[size];
        }
    };
}
