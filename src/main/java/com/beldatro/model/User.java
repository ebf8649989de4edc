package com.beldatro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in seller. Kept as Gson JSON in the session, and posted whole (Gson) to the OTP and
 * login calls, so the serialized names are also the request keys. getId() is an Integer: callers
 * unbox it, pass it to Integer.toString and call equals on it.
 */
public class User implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("first_name")
    @Expose
    private String fname;

    @SerializedName("last_name")
    @Expose
    private String lname;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("state")
    @Expose
    private State state;

    @SerializedName("city")
    @Expose
    private City city;

    @SerializedName("dealer")
    @Expose
    private Dealer dealer;

    /**
     * File name, joined to the "USERIMAGEPATH" preference by the caller.
     */
    @SerializedName("profile_image")
    @Expose
    private String profileImage;

    @SerializedName("token")
    @Expose
    private String token;

    /**
     * Set only for the login call; stays null, and out of the JSON, otherwise.
     */
    @SerializedName("otp")
    @Expose
    private Integer otp;

    public User() {
    }

    public Integer getId() {
        return id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Dealer getDealer() {
        return dealer;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getToken() {
        return token;
    }

    public void setOtp(Integer otp) {
        this.otp = otp;
    }

    /**
     * Parcel order: id, fname, lname, mobile, email, state, city, dealer, profileImage, token, otp;
     * the Parcel constructor reads in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(fname);
        dest.writeString(lname);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeParcelable(state, flags);
        dest.writeParcelable(city, flags);
        dest.writeParcelable(dealer, flags);
        dest.writeString(profileImage);
        dest.writeString(token);
        dest.writeValue(otp);
    }

    protected User(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        fname = in.readString();
        lname = in.readString();
        mobile = in.readString();
        email = in.readString();
        state = in.readParcelable(State.class.getClassLoader());
        city = in.readParcelable(City.class.getClassLoader());
        dealer = in.readParcelable(Dealer.class.getClassLoader());
        profileImage = in.readString();
        token = in.readString();
        otp = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
