// Stand-in for the Facebook SDK's FacebookActivity (the sign-in service is not reachable here); see README.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes at once as cancelled. A test plays the sign-in service by answering LoginManager's request itself:
 * RESULT_OK with the extras "user_id", "token" and what the user shares ("name", "email", "first_name", "last_name").
 */
public class FacebookActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
