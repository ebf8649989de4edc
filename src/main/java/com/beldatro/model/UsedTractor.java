/*
 * Maps one used-tractor listing from JSON through Gson: each field takes the value under the key
 * named in its @SerializedName, and @Expose marks it for Gson when exposure filtering is turned
 * on. Brand, drive, model, user and the listing image are nested JSON objects, each mapped to its
 * own type. Price, hours, views, year, month and both status values are kept as the strings the
 * server sends, with no parsing or checking here. The getters and setters only read and write the
 * fields, so any conversion is left to the callers.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UsedTractor {

    /**
     * The listing id is a string, while the brand id is a boxed Integer, so brandId is null rather
     * than 0 when the key is missing.
     */
    @SerializedName("used_tractor_id")
    @Expose
    private String id;
    @SerializedName("brand_id")
    @Expose
    private Integer brandId;
    @SerializedName("used_tractor_brand")
    @Expose
    private Brand brand;
    @SerializedName("drive")
    @Expose
    private Drive drive;
    @SerializedName("tractor_price")
    @Expose
    private String price;
    @SerializedName("hours")
    @Expose
    private String hoursDriven;
    /**
     * Starts as null and stays null when the JSON has no single_used_tractor_image object, so
     * readers must check it before asking for the image URL.
     */
    @SerializedName("single_used_tractor_image")
    @Expose
    private UsedTractorImage image = null;
    @SerializedName("view")
    @Expose
    private String userViews;
    @SerializedName("used_tractor_model")
    @Expose
    private Model model;
    @SerializedName("user")
    @Expose
    private User user;
    /**
     * Year and month also default to null and remain null when the server omits them.
     */
    @SerializedName("tractor_year")
    @Expose
    private String modelYear = null;
    @SerializedName("tractor_month")
    @Expose
    private String modelMonth = null;
    /**
     * Sold status and bookmark status are raw strings; any meaning given to their values is
     * decided by the code that reads them.
     */
    @SerializedName("sold_status")
    @Expose
    private String soldUnsoldStatus;
    @SerializedName("is_bookmark")
    @Expose
    private String favoritesStatus;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public Drive getDrive() {
        return drive;
    }

    public void setDrive(Drive drive) {
        this.drive = drive;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getHoursDriven() {
        return hoursDriven;
    }

    public void setHoursDriven(String hoursDriven) {
        this.hoursDriven = hoursDriven;
    }

    public UsedTractorImage getImage() {
        return image;
    }

    public void setImage(UsedTractorImage image) {
        this.image = image;
    }

    public String getUserViews() {
        return userViews;
    }

    public void setUserViews(String userViews) {
        this.userViews = userViews;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getModelYear() {
        return modelYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public String getModelMonth() {
        return modelMonth;
    }

    public void setModelMonth(String modelMonth) {
        this.modelMonth = modelMonth;
    }

    public String getSoldUnsoldStatus() {
        return soldUnsoldStatus;
    }

    public void setSoldUnsoldStatus(String soldUnsoldStatus) {
        this.soldUnsoldStatus = soldUnsoldStatus;
    }

    public String getFavoritesStatus() {
        return favoritesStatus;
    }

    public void setFavoritesStatus(String favoritesStatus) {
        this.favoritesStatus = favoritesStatus;
    }

    /**
     * Prints only id, brandId, image, userViews and favoritesStatus. UsedTractorImage does not
     * override toString, so image prints as its class name and hash code, or as null when absent.
     */
    @Override
    public String toString() {
        return "UsedTractor{" +
                "id='" + id + '\'' +
                ", brandId=" + brandId +
                ", image='" + image + '\'' +
                ", userViews=" + userViews +
                ", favoritesStatus='" + favoritesStatus + '\'' +
                '}';
    }

    /**
     * Non-static inner class that wraps the single image URL sent inside the listing's image
     * object.
     */
    public class UsedTractorImage {

        /**
         * When an instance is built with new, the URL starts as an empty string rather than null.
         */
        @SerializedName("used_tractor_image")
        @Expose
        private String usedTractorImage = "";

        public String getUsedTractorImage() {
            return usedTractorImage;
        }

        public void setUsedTractorImage(String usedTractorImage) {
            this.usedTractorImage = usedTractorImage;
        }

    }
}
