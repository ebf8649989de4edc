/*
 * Describes one brand entry from the server: info text, type, list position, implement position
 * and status. Gson fills the fields by their JSON names. writeToParcel and the protected Parcel
 * constructor copy them in one fixed order that both sides must share. That parcel order differs
 * from the order the fields are declared in, so edits must follow writeToParcel and not the layout
 * of the class.
 */
package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrandParent implements Parcelable {

    @SerializedName("brand_info")
    @Expose
    private String mfCompanyInfo;

    public String getMfCompanyInfo() {
        return mfCompanyInfo;
    }

    public void setMfCompanyInfo(String mfCompanyInfo) {
        this.mfCompanyInfo = mfCompanyInfo;
    }

    @SerializedName("implement_position")
    @Expose
    private Integer implement_possition;

    public Integer getImplement_possition() {
        return implement_possition;
    }

    public void setImplement_possition(Integer implement_possition) {
        this.implement_possition = implement_possition;
    }

    @SerializedName("brand_type")
    @Expose
    private String manufacturerType;

    public String getManufacturerType() {
        return manufacturerType;
    }

    public void setManufacturerType(String manufacturerType) {
        this.manufacturerType = manufacturerType;
    }

    @SerializedName("brand_position")
    @Expose
    private Integer possition;

    public Integer getPossition() {
        return possition;
    }

    public void setPossition(Integer possition) {
        this.possition = possition;
    }

    @SerializedName("brand_status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BrandParent{" +
                ", mfCompanyInfo='" + mfCompanyInfo + '\'' +
                ", manufacturerType='" + manufacturerType + '\'' +
                ", possition=" + possition +
                ", imple_possition=" + implement_possition +
                ", status=" + status +
                '}';
    }

    /**
     * The order is info, type, position, implement position, status. The constructor below reads
     * the same five slots in that order, and swapping two would hand one field another field's
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mfCompanyInfo);
        dest.writeString(this.manufacturerType);
        // writeValue tags the Integer before its value, so a null position survives the trip,
        // which writeInt could not do.
        dest.writeValue(this.possition);
        dest.writeValue(this.implement_possition);
        dest.writeString(this.status);
    }

    public BrandParent() {
    }

    protected BrandParent(Parcel in) {
        this.mfCompanyInfo = in.readString();
        this.manufacturerType = in.readString();
        // readValue returns an Object, hence the cast. The Integer class loader resolves the
        // tagged value.
        this.possition = (Integer) in.readValue(Integer.class.getClassLoader());
        this.implement_possition = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = in.readString();
    }

    public static final Creator<BrandParent> CREATOR = new Creator<BrandParent>() {
        @Override
        public BrandParent createFromParcel(Parcel source) {
            return new BrandParent(source);
        }

        @Override
        public BrandParent[] newArray(int size) {
            return new BrandParent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
