package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One brand with its models; each model carries its own "brand_id".
 */
public class Data {

    @SerializedName("data")
    @Expose
    private List<Model> data = null;

    public List<Model> getData() {
        return data;
    }
}
