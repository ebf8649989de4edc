/*
 * Holds one reply's RentTractorUtil list, together with a page count and a base URL, on top of
 * MyResponse.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.beldatro.rent.util.RentTractorUtil;

import java.util.List;

public class RentTrResp extends MyResponse {

    @SerializedName("data")
    @Expose
    private List<RentTractorUtil> data = null;

    public List<RentTractorUtil> getData() {
        return data;
    }

    public void setData(List<RentTractorUtil> data) {
        this.data = data;
    }
    /**
     * This is an Integer, unlike the int page count in MyUplodedUsedTractorResp, so a missing
     * pages key gives null rather than 0.
     */
    @SerializedName("pages")
    @Expose
    private Integer pages;

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    @SerializedName("base_url")
    @Expose
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
