/*
 * Signs a seller in by mobile number or through Facebook. The mobile path validates the number,
 * records the login type and hands a User holding only that number to ConfirmRegistration. The
 * Facebook path runs in four steps. LoginManager reports to callbackManager, which
 * onActivityResult feeds. A Graph "me" request then reads the profile, and socialLogin posts it to
 * "user/seller/social". A returned user without a mobile goes on to SocialMediaLoginOTP; otherwise
 * afterLoginSuccessfully stores the session and token and opens MainActivity. The static
 * loginActivity points to the live instance and is cleared only by that same instance.
 */
package com.beldatro.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.User;
import com.beldatro.model.UserResp;
import com.beldatro.user.registration.ConfirmRegistration;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.Arrays;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Sign-in screen: a mobile number goes on to ConfirmRegistration for its OTP; "Continue with
 * Facebook" signs in through Facebook and then with the backend, which either signs the seller
 * in or asks SocialMediaLoginOTP to verify a mobile number first.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
     * older instance being destroyed cannot clear a newer one.
     */
    public static LoginActivity loginActivity;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Lets onStop cancel a pending backend sign-in.
     */
    private static final String TAG_SOCIAL_LOGIN_REQ = "socialLogin";
    /**
     * Values passed to pref.setLogin to record which way the seller signed in.
     */
    private static final String LOGIN_MOBILE = "mobile";
    private static final String LOGIN_FACEBOOK = "facebook";

    /**
     * May be absent; afterLoginSuccessfully checks it for null.
     */
    @Inject
    UserSessionManager session;
    private SharedPreferenceUtils pref;
    private CallbackManager callbackManager;
    private View vParent;
    private TextInputLayout inputLayoutMobile;
    private EditText inputMobile;
    private Button btnContinue, btnFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity = this;
        pref = new SharedPreferenceUtils(this);

        findViewById();
        // Registered in onCreate, before the Facebook button can be pressed.
        initFacebookLogin();

        inputMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the mobile error as soon as the text changes.
                inputLayoutMobile.setErrorEnabled(false);
            }
        });
        btnContinue.setOnClickListener(v -> loginWithMobile());
        btnFacebook.setOnClickListener(v -> {
            if (Utils.isConnectionAvailable(this)) {
                // Asks for profile and email. The result returns through onActivityResult to the
                // registered callback.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            } else {
                noInternetConnection(vParent);
            }
        });
    }

    private void findViewById() {
        vParent = findViewById(R.id.parent);
        inputLayoutMobile = findViewById(R.id.input_layout_mobile);
        inputMobile = findViewById(R.id.input_mobile);
        btnContinue = findViewById(R.id.btnContinue);
        btnFacebook = findViewById(R.id.btnFacebook);
    }

    /**
     * A valid number is handed to ConfirmRegistration, which sends the OTP and signs in (or
     * registers) the seller with it.
     */
    private void loginWithMobile() {
        String mobile = inputMobile.getText().toString().trim();
        // An invalid number shows its error even when offline, because the connection is checked
        // later.
        if (!isValidPhone(mobile)) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile));
            requestFocus(inputMobile);
            return;
        }
        if (!Utils.isConnectionAvailable(this)) {
            noInternetConnection(vParent);
            return;
        }
        hideSoftKeyboard(this);
        User user = new User();
        // Only the mobile is set; ConfirmRegistration receives it as the "user" extra.
        user.setMobile(mobile);
        pref.setLogin(LOGIN_MOBILE);
        Intent intent = new Intent(this, ConfirmRegistration.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only a successful login goes on to read the profile; a cancel only logs.
                getFacebookProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook login error: " + error.getMessage());
                Toast.makeText(LoginActivity.this, getString(R.string.user_facebook_login_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getFacebookProfile(AccessToken accessToken) {
        // Dismissed on every outcome: empty profile, backend response, error, exception or onStop.
        showProgressDialog(getString(R.string.please_wait));
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            // A null profile means the Graph request failed, and sign-in stops here.
            if (object == null) {
                dismissProgressDialog();
                Toast.makeText(this, getString(R.string.user_facebook_login_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            socialLogin(accessToken, object);
        });
        Bundle parameters = new Bundle();
        // Profile fields that socialLogin reads and sends.
        parameters.putString("fields", "id,name,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Signs in with the backend as the Facebook user; the backend creates the seller on first use.
     */
    private void socialLogin(AccessToken accessToken, JSONObject profile) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The id and token from the Facebook session let the backend identify the user.
            jsonObject.put("facebook_id", accessToken.getUserId());
            jsonObject.put("access_token", accessToken.getToken());
            // Missing profile fields become null, and a null put leaves the key out of the body.
            jsonObject.put("name", profile.optString("name", null));
            jsonObject.put("email", profile.optString("email", null));
            jsonObject.put("first_name", profile.optString("first_name", null));
            jsonObject.put("last_name", profile.optString("last_name", null));

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.URL + "user/seller/social", jsonObject, response -> {
                dismissProgressDialog();
                try {
                    UserResp userResp = new Gson().fromJson(response.toString(), UserResp.class);
                    if (!userResp.isError()) {
                        // With no error but no user, the dialog is gone and nothing else happens.
                        if (userResp.getUser() != null) {
                            try {
                                // A missing image path is only printed; sign-in goes on without
                                // it.
                                JSONObject others = response.getJSONObject("others");
                                pref.setUserImagePath(others.getString("userImagePath"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            pref.setLogin(LOGIN_FACEBOOK);
                            // A user without a mobile must verify one first, so this screen stays
                            // open behind SocialMediaLoginOTP.
                            if (TextUtils.isEmpty(userResp.getUser().getMobile())) {
                                Intent intent = new Intent(this, SocialMediaLoginOTP.class);
                                intent.putExtra("user", userResp.getUser());
                                startActivity(intent);
                            } else {
                                afterLoginSuccessfully(userResp);
                            }
                        }
                    } else {
                        // Only the first backend message is shown.
                        Toast.makeText(this, userResp.getMsg().get(0), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                dismissProgressDialog();
                Log.e(TAG, "socialLogin Error: " + error.getMessage());
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            });
            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request, TAG_SOCIAL_LOGIN_REQ);
        } catch (Exception e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void afterLoginSuccessfully(UserResp userResp) {
        if (session != null) {
            // The session is marked logged in and holds the user only when it was injected.
            session.setLogin(true);
            session.setUser(userResp.getUser());
        }
        // Saved under "TOKEN_ID", the key that request headers read back as the Authorization
        // value.
        pref.setValue("TOKEN_ID", userResp.getUser().getToken());
        startActivity(new Intent(this, MainActivity.class));
        // Finished so that Back from MainActivity does not return to sign-in.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the Facebook callbacks would never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppController.getInstance().getRequestQueue() != null) {
            // A pending sign-in is dropped when the screen stops, and so is its dialog below.
            AppController.getInstance().cancelPendingRequests(TAG_SOCIAL_LOGIN_REQ);
        }
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        if (loginActivity == this) {
            loginActivity = null;
        }
        super.onDestroy();
    }
}
