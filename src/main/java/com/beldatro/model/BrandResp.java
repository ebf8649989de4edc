/*
 * Gson reply of the brand list: "data" fills the Brand list and "others" the image path object,
 * beside MyResponse's error and message fields.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandResp extends MyResponse {

    @SerializedName("data")
    @Expose
    private List<Brand> brand = null;

    public List<Brand> getBrand() {
        return brand;
    }

    @SerializedName("others")
    @Expose
    private BrandImagePath brandBaseUrl;

    public BrandImagePath getBrandBaseUrl() {
        return brandBaseUrl;
    }
}
