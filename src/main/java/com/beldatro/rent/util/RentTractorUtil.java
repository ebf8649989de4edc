package com.beldatro.rent.util;

/**
 * Row of the seller's own rent tractors, as the list reply sends it (field names are the JSON
 * keys). image and brandImage are full addresses.
 */
public class RentTractorUtil {
    private int id;
    private String trBrand;
    private String trModel;
    private String drive;
    private String radius;
    private String hp;
    private String uploadedDate;
    private String image;
    private String brandImage;

    public int getId() {
        return id;
    }

    public String getTrBrand() {
        return trBrand;
    }

    public String getTrModel() {
        return trModel;
    }

    public String getDrive() {
        return drive;
    }

    public String getRadius() {
        return radius;
    }

    public String getHp() {
        return hp;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public String getImage() {
        return image;
    }

    public String getBrandImage() {
        return brandImage;
    }
}
