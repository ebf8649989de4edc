// Stand-in for the Facebook SDK's FacebookException (facebook-login is not on the class path
// here: under Robolectric the real SDK would call Facebook's servers): the failure that
// FacebookCallback.onError receives.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
