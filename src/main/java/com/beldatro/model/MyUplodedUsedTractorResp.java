/*
 * Carries a list of MyUplodedUsedTractor items, a page count and a base URL, on top of MyResponse.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.beldatro.util.MyUplodedUsedTractor;

import java.util.List;

public class MyUplodedUsedTractorResp extends MyResponse {

    /**
     * Gson fills this from either a tractors key or a data key. It stays null when neither key is
     * there.
     */
    @SerializedName(value = "tractors", alternate = "data")
    @Expose
    private List<MyUplodedUsedTractor> tractors = null;

    public List<MyUplodedUsedTractor> getTractors() {
        return tractors;
    }

    public void setTractors(List<MyUplodedUsedTractor> tractors) {
        this.tractors = tractors;
    }

    @SerializedName("pages")
    int totalPages;

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @SerializedName("base_url")    @Expose
    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String toString() {
        return "MyUplodedUsedTractorResp{" +
                "tractors=" + tractors +
                '}';
    }

}
