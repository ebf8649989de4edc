/*
 * Holds one used-tractor listing as mutable fields, filled by a single positional constructor and
 * read or changed through plain getters and setters. Nearly every value is kept as text, including
 * price, views, hours and the buyer count, so callers must parse numbers themselves. The buyer
 * list, its count and the open flag are stored separately, and nothing here keeps the count in
 * step with the list size.
 */
package com.beldatro.util;

import com.beldatro.model.Buyer;

import java.util.ArrayList;

public class MyUplodedUsedTractor {
    private String id;
    private String name;
    private String seller;
    private String city;
    private String image;
    private String price;
    private String usersViews;
    private String soldStatus;
    private String hours;
    private String modelYear;
    private String brandImage;
    /**
     * Stored by reference, not copied, so changes made through the caller's list or the getter's
     * result show up here.
     */
    private ArrayList<Buyer> mIntrestedBuyers;
    /**
     * A text count set independently of mIntrestedBuyers; this class never derives it from the
     * list size.
     */
    private String buyersCount;
    /**
     * Its only writers are the constructor and setBuyersOpen.
     */
    private boolean isBuyersOpen;


    /**
     * Arguments are positional and mostly Strings, so swapping two of them, such as seller and
     * city, still compiles. The argument order must match the field list.
     */
    public MyUplodedUsedTractor(String id, String name, String seller, String city, String image, String price, String usersViews, String soldStatus, String hours, String modelYear, String brandImage,
                                ArrayList<Buyer> mIntrestedBuyers, String buyersCount, boolean isBuyersOpen) {
        this.id = id;
        this.name = name;
        this.seller = seller;
        this.city = city;
        this.image = image;
        this.price = price;
        this.usersViews = usersViews;
        this.soldStatus = soldStatus;
        this.hours = hours;
        this.modelYear = modelYear;
        this.brandImage = brandImage;
        this.mIntrestedBuyers = mIntrestedBuyers;
        this.buyersCount = buyersCount;
        this.isBuyersOpen = isBuyersOpen;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUsersViews() {
        return usersViews;
    }

    public void setUsersViews(String usersViews) {
        this.usersViews = usersViews;
    }

    public String getSoldStatus() {
        return soldStatus;
    }

    public void setSoldStatus(String soldStatus) {
        this.soldStatus = soldStatus;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getModelYear() {
        return modelYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public String getBrandImage() {
        return brandImage;
    }

    public void setBrandImage(String brandImage) {
        this.brandImage = brandImage;
    }

    /**
     * Returns the live list, so adding or removing buyers through it changes this object.
     */
    public ArrayList<Buyer> getmIntrestedBuyers() {
        return mIntrestedBuyers;
    }

    public void setmIntrestedBuyers(ArrayList<Buyer> mIntrestedBuyers) {
        this.mIntrestedBuyers = mIntrestedBuyers;
    }

    public String getBuyersCount() {
        return buyersCount;
    }

    public void setBuyersCount(String buyersCount) {
        this.buyersCount = buyersCount;
    }

    public boolean isBuyersOpen() {
        return isBuyersOpen;
    }

    public void setBuyersOpen(boolean buyersOpen) {
        isBuyersOpen = buyersOpen;
    }

    @Override
    public String toString() {
        // Leaves out mIntrestedBuyers, buyersCount and isBuyersOpen, so two listings that differ
        // only in those fields print the same.
        return "MyUplodedUsedTractor{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", seller='" + seller + '\'' +
                ", city='" + city + '\'' +
                ", image='" + image + '\'' +
                ", price='" + price + '\'' +
                ", usersViews='" + usersViews + '\'' +
                ", soldStatus='" + soldStatus + '\'' +
                ", hours='" + hours + '\'' +
                ", modelYear='" + modelYear + '\'' +
                ", brandImage='" + brandImage + '\'' +
                '}';
    }
}
