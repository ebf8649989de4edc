/*
 * Wraps a reply whose data object becomes an UpdateProfileImage. It does not extend MyResponse, so
 * no fields of that class are read into it.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateProfileImageResp {
    @SerializedName("data")
    @Expose
    private
    UpdateProfileImage updateProfileImage;

    public UpdateProfileImage getUpdateProfileImage() {
        return updateProfileImage;
    }

    public void setUpdateProfileImage(UpdateProfileImage updateProfileImage) {
        this.updateProfileImage = updateProfileImage;
    }

    @Override
    public String toString() {
        return "UpdateProfileImageResp{" +
                "updateProfileImage=" + updateProfileImage +
                '}';
    }
}
