/*
 * Response wrapper that adds a list of used tractors to the fields it inherits from MyResponse.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsedTractors extends MyResponse {

    /**
     * Gson fills this list from the "data" key or from "old_tractor", and it stays null when
     * neither key is present.
     */
    @SerializedName(value = "data", alternate = "old_tractor")
    @Expose
    private List<UsedTractor> tractors = null;

    public List<UsedTractor> getTractors() {
        return tractors;
    }

    public void setTractors(List<UsedTractor> tractors) {
        this.tractors = tractors;
    }

}
