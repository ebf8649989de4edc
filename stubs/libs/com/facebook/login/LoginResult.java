// Stand-in for the Facebook SDK's LoginResult (facebook-login is not on the class path here:
// under Robolectric the real SDK would call Facebook's servers): what a completed sign-in gives
// FacebookCallback.onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
