// Stand-in for the Facebook SDK's FacebookActivity, the screen where the user signs in with
// Facebook (facebook-login is not on the class path here: under Robolectric the real SDK would
// call Facebook's servers). The sign-in service is not here, so this screen finishes at once
// with RESULT_CANCELED. A test plays the service by answering LoginManager's request for this
// screen itself: RESULT_OK with the identity in the result Intent's extras ("user_id" and
// "token", and "name", "email", "first_name", "last_name" as the user shares them) is a
// completed sign-in; a result with the extra "error" is a failed one.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
