// Stand-in for the Facebook SDK's FacebookException (the sign-in service is not reachable here); see README.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
