// Stand-in for the Facebook SDK's AccessToken (facebook-login is not on the class path here: under
// Robolectric the real SDK would call Facebook's servers): the signed-in Facebook user's id and
// token, and the current one (set by a completed sign-in, cleared by LoginManager.logOut; kept in
// memory only). Unlike the real class it also holds the identity the sign-in screen returned
// (the extras of its result), which GraphRequest's "me" request answers from.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final Bundle identity;

    public AccessToken(String token, String userId, Bundle identity) {
        this.token = token;
        this.userId = userId;
        this.identity = identity == null ? new Bundle() : new Bundle(identity);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
