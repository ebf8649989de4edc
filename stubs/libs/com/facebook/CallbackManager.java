// Stand-in for the Facebook SDK's CallbackManager (facebook-login is not on the class path here:
// under Robolectric the real SDK would call Facebook's servers): the activity hands its
// onActivityResult to it, and it passes the result to the callback registered for that request
// code (LoginManager registers the sign-in's).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** True when a callback was registered for the request code and took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
