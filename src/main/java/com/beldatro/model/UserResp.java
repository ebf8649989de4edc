/*
 * Gson reply whose "data" object becomes the User, next to MyResponse's error and messages.
 */
package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserResp extends MyResponse {

    @SerializedName("data")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
