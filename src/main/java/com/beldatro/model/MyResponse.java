/*
 * Common Gson reply head: "error" flags failure and "message" is a list of texts; a missing error
 * reads false, a missing message leaves null.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyResponse {

    @SerializedName("error")
    @Expose
    private boolean error;

    @SerializedName("message")
    @Expose
    private List<String> msg = null;

    public boolean isError() {
        return error;
    }

    public List<String> getMsg() {
        return msg;
    }
}
