package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateProfileImage {

    /**
     * File name of the new photo, joined to the user image path by the caller.
     */
    @SerializedName("image_name")
    @Expose
    private String imageName;

    public String getImageName() {
        return imageName;
    }

    @Override
    public String toString() {
        return "UpdateProfileImage{" +
                "imageName='" + imageName + '\'' +
                '}';
    }
}
