// Stand-in for the Facebook SDK's AccessToken (the sign-in service is not reachable here); see README.
package com.facebook;

import android.os.Bundle;

/** Also holds the identity that the sign-in screen returned, which GraphRequest's "me" request answers from. */
public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final Bundle identity;

    public AccessToken(String token, String userId, Bundle identity) {
        this.token = token;
        this.userId = userId;
        this.identity = identity;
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
