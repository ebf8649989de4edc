/*
 * Keeps login state in SharedPreferenceUtils as a boolean flag plus the user serialized to JSON
 * with Gson. getUser returns null unless the flag is set, so both setLogin(true) and setUser must
 * be called before a stored user can be read back.
 */
package com.beldatro.user;

import android.content.Context;

import com.google.gson.Gson;
import com.beldatro.model.User;
import com.beldatro.util.SharedPreferenceUtils;

public class UserSessionManager {

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_USER = "user";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASS ="pass";
    public static final String KEY_TYPE = "type";
    private final SharedPreferenceUtils sharedPreference;

    public UserSessionManager(Context context) {
        sharedPreference = SharedPreferenceUtils.getInstance(context);
    }

    // is user logged in or not
    public void setLogin(boolean isLoggedIn) {
        sharedPreference.setValue(KEY_IS_LOGGEDIN, isLoggedIn);
    }

    public boolean isLoggedIn() {
        return sharedPreference.getBooleanValue(KEY_IS_LOGGEDIN, false);
    }

    // user object
    public void setUser(User user) {
        String json = new Gson().toJson(user);
        sharedPreference.setValue(KEY_USER, json);
    }

    public User getUser() {
        User user = null;
        if (isLoggedIn()) {
            // If the flag is set but no user was stored, the empty default is parsed, and Gson
            // returns null for empty input.
            user = new Gson().fromJson(sharedPreference.getStringValue(KEY_USER, ""), User.class);
        }
        return user;
    }


    //remove users data and flag to force user to login again
    public void logoutUser() {
        sharedPreference.clear();
    }

}
