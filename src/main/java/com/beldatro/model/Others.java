/*
 * Holds the plain-text disclaimer that AllBannerResp reads from the others block of its reply.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Others {
    @SerializedName("disclaimer")
    @Expose
    private String disclaimer;

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }
}
