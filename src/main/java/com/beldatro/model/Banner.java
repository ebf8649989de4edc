/*
 * Gson model of one banner: the "image_url" field fills imageUrl, which is read through
 * getImageUrl and printed by toString.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {

    /**
     * Absolute address of the banner image.
     */
    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
