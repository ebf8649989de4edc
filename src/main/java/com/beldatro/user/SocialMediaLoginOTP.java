/*
 * Runs a two-step phone verification for a user passed in through the launching intent. The user
 * enters a mobile number, the screen asks the server to send a one-time code, and then it posts
 * that code with the number so the server attaches the number to the account. A successful reply
 * is stored through the injected session manager and shared preferences, and the app opens the
 * main screen. The code can be typed in, or filled in by an SMS Retriever receiver that is
 * registered for this activity's lifetime and also starts verification. Both server calls share
 * one progress dialog, the stored mobile number and the user object, so readParams must set the
 * user before any request builds its body or headers.
 */
package com.beldatro.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.User;
import com.beldatro.model.UserResp;
import com.beldatro.util.AppSignatureHelper;
import com.beldatro.util.MySMSBroadcastReceiver;
import com.beldatro.util.NumericKeyBoardTransformationMethod;
import com.beldatro.util.SharedPreferenceUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class SocialMediaLoginOTP extends BaseActivity {

    /**
     * Starts as an empty User from init and is replaced by the "user" parcelable when extras
     * exist. Its id goes into both request bodies and the user_id header, so a missing "user" key
     * leaves this null.
     */
    public User user;
    SharedPreferenceUtils pref;
    LinearLayout llTimer;
    ProgressDialog pDialog;
    /**
     * Holds the server error message for the dialog and is emptied before each use, so messages
     * never pile up.
     */
    StringBuilder sb;
    private boolean error;
    /**
     * Seconds shown by the resend countdown. It is reset to 40 before each timer and dropped by
     * one per tick, so the first tick shows 39.
     */
    int counter = 40;
    boolean appendSeparator = false;
    private TextView tvChangeMobileNo;
    private Button btnSubmitMobileNo;
    TextView tvResendOtpClick, tvTimer;
    private EditText etMobileNo, etOtp;
    private Button btnVerifyOtp;
    /**
     * The number used by verify and resend. It is captured at submit time or replaced by
     * "mobile_no" from a successful OTP reply, so later edits to the text field do not change it
     * until the next submit. It starts empty.
     */
    private String mobile = "";
    private String language = "";

    /**
     * Set by the injection at the start of onCreate; afterLoginSuccessfully still checks it for
     * null.
     */
    @Inject
    UserSessionManager session;
    private MySMSBroadcastReceiver smsBroadcast;

    private static final String TAG = "Erros";

    /**
     * The only request code that onActivityResult acts on.
     */
    private static final int SMS_CONSENT_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media_login_o_t_p);

        // init must come before readParams, because readParams overwrites the default User that
        // init creates, and before the listeners below, which use the views init binds.
        init();
        // Starts listening before any code is requested, so an SMS that arrives later can reach
        // the receiver registered below.
        startSmsListener();
        Bundle args = getIntent().getExtras();
        readParams(args);
        etMobileNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        etMobileNo.setTransformationMethod(new NumericKeyBoardTransformationMethod());
        btnSubmitMobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = etMobileNo.getText().toString();

                if (Utils.isConnectionAvailable(SocialMediaLoginOTP.this)) {
                    // On a valid number, the code is requested first, then the number field is
                    // locked and the UI switches to code entry. The resend link shows at once and
                    // the timer stays hidden until a resend.
                    if (isValidPhone(mobile)) {

                        loginWithOtp(mobile);
                        etMobileNo.setEnabled(false);
                        btnSubmitMobileNo.setVisibility(View.GONE);
                        etOtp.setVisibility(View.VISIBLE);
                        btnVerifyOtp.setVisibility(View.VISIBLE);

                        llTimer.setVisibility(View.VISIBLE);
                        tvTimer.setVisibility(View.GONE);
                        tvResendOtpClick.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(SocialMediaLoginOTP.this, "Mobile number not available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SocialMediaLoginOTP.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvChangeMobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the submit state and clears the typed code. The stored mobile keeps
                // its old value until the next submit.
                etOtp.setText("");
                etMobileNo.setEnabled(true);
                btnSubmitMobileNo.setVisibility(View.VISIBLE);
                etOtp.setVisibility(View.GONE);
                btnVerifyOtp.setVisibility(View.GONE);
                llTimer.setVisibility(View.GONE);
            }
        });
        btnVerifyOtp.setOnClickListener(v -> {

            // Uses the number captured at submit, not the current field text.
            if (isValidPhone(mobile)) {

                checkOtp();
            } else {
                Toast.makeText(this, "Mobile number not available", Toast.LENGTH_SHORT).show();
            }

        });


        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);

        appSignatureHelper.getAppSignatures();

        // get(0) assumes the helper returns at least one entry.
        Log.v("Erros", appSignatureHelper.getAppSignatures().get(0));

        // Logs the key hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Each signing certificate's bytes are hashed with SHA and Base64 encoded. DEFAULT
                // mode appends a line break. Both exceptions are swallowed, so a failure here only
                // skips the log.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }


        smsBroadcast = new MySMSBroadcastReceiver();

        // The listener is set before registration, so any broadcast the receiver handles already
        // has a target.
        smsBroadcast.initOTPListener(new MySMSBroadcastReceiver.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                Log.e(TAG, "onOTPReceived");
                // An auto-filled code takes the same verification path as the button, so the user
                // does not need to tap.
                etOtp.setText(otp);
                checkOtp();


            }

            // A retriever timeout leaves the UI unchanged; manual entry and resend still work.
            @Override
            public void onOTPTimeOut() {
            }
        });


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

        // Registered on the application context, so onDestroy must unregister it on that same
        // context or the receiver stays registered after the activity is gone.
        getApplicationContext().registerReceiver(smsBroadcast, intentFilter);


        tvResendOtpClick.setOnClickListener(view -> {

            if (isValidPhone(mobile)) {

                if (Utils.isConnectionAvailable(this)) {

                    tvResendOtpClick.setVisibility(View.GONE);
                    tvTimer.setVisibility(View.VISIBLE);

                    // The reset is needed because the previous timer left the counter near zero.
                    counter = 40;

                    loginWithOtp(mobile);

                    // Runs for 40 seconds with one-second ticks. The link is hidden until
                    // onFinish, so a new timer cannot start while one is running.
                    CountDownTimer mCountDownTimer = new CountDownTimer(40000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            counter--;
                            tvTimer.setText(getString(R.string.timer_messages, counter));
                        }

                        @Override
                        public void onFinish() {
                            tvResendOtpClick.setVisibility(View.VISIBLE);
                            tvTimer.setVisibility(View.GONE);
                        }
                    };

                    mCountDownTimer.start();

                } else {
                    Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Mobile number not available", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Asks Play services to start the SMS Retriever. The task result is only logged; on success a
     * matching SMS is later broadcast with SMS_RETRIEVED_ACTION to the receiver registered in
     * onCreate.
     */
    private void startSmsListener() {
        Task<Void> task = SmsRetriever.getClient(SocialMediaLoginOTP.this).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "Successfully started retriever");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Failed to start retriever");
            }
        });
    }


    /**
     * Only a RESULT_OK for SMS_CONSENT_REQUEST is handled: it reads the message extra and shows it
     * in a toast. Other request codes pass through after the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SMS_CONSENT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Get SMS message content
                    String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Toast.makeText(SocialMediaLoginOTP.this, message, Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }


    /**
     * Posts the user id and the given number as JSON to user/seller/otp. The progress dialog stays
     * up until the success or error listener dismisses it. Each call builds a new request queue,
     * allows 50000 ms per attempt with the default retry count and backoff, and sends the user id
     * as a user_id header as well.
     */
    public void loginWithOtp(String mobile) {
        pDialog.setMessage("Loading...");
        pDialog.show();
        try {
            JSONObject loginReq = new JSONObject();
            loginReq.put("id", String.valueOf(user.getId()));
            loginReq.put("mobile", mobile);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.URL + "user/seller/otp", loginReq,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "OTP response received");
                            // The reply is parsed before the dialog is dismissed, so an error
                            // dialog from parsing appears over the closing progress dialog.
                            parseOtpSocialRegistrationResponse(response);
                            pDialog.dismiss();
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, error.toString());
                    pDialog.dismiss();
                    // Only a NoConnectionError shows an alert. Timeouts and server errors are just
                    // logged after the dialog closes.
                    if (error instanceof NoConnectionError) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SocialMediaLoginOTP.this, R.style.AppTheme);
                        builder.setMessage("Unable to connect to the server! Please ensure your internet is working!").show();
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Accept", "application/json");
                    params.put("user_id", String.valueOf(user.getId()));
                    Log.d("token", String.valueOf(user.getId()));

                    return params;
                }
            };


            RequestQueue queue = Volley.newRequestQueue(this);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the reply through a string copy. status_code, error and data are all fetched before
     * branching, so a missing key in any of them aborts through the catch with nothing shown. With
     * no error, only the stored number may change. With an error, the first entry of "message" is
     * shown in a dialog that must be dismissed with OK.
     */
    public void parseOtpSocialRegistrationResponse(JSONObject response) {
        try {
            JSONObject jObj = new JSONObject(String.valueOf(response));

            jObj.getInt("status_code");
            error = jObj.getBoolean("error");
            JSONObject objData = jObj.getJSONObject("data");
            if (!error) {

                // org.json's isNull is also true for an absent key, so the typed number is kept
                // unless a non-null mobile_no comes back.
                if (!objData.isNull("mobile_no") && objData.has("mobile_no")) {
                    mobile = objData.getString("mobile_no");
                }

            } else {
                sb.setLength(0);
                sb.append(jObj.getJSONArray("message").getString(0));
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.com_facebook_auth_dialog);
                builder.setMessage(sb);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty code gives a toast and sends nothing. Otherwise, if a connection is available, the
     * stored mobile is sent; updateProfile reads the code from the field again when it builds the
     * request.
     */
    public void checkOtp() {
        String otp = etOtp.getText().toString();
        if (!otp.isEmpty()) {
            if (Utils.isConnectionAvailable(this)) {

                updateProfile(mobile);
            } else {
                Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please check otp", Toast.LENGTH_LONG).show();
            Log.i("msg", "check id");
        }
    }

    /**
     * Posts id, mobile_no and the current code text to user/seller/mobile with the same headers,
     * timeout and retry policy as loginWithOtp. The reply is handled by
     * parseUserUpdateProfileResponse, and the dialog is dismissed on either outcome.
     */
    public void updateProfile(String mobileno) {
        pDialog.setMessage("Loading...");
        pDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", Integer.toString(user.getId()));
        params.put("mobile_no", mobileno);
        params.put("otp", etOtp.getText().toString());
        JSONObject mobileReq = new JSONObject(params);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL + "user/seller/mobile", mobileReq,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, "Profile update response received");
                        parseUserUpdateProfileResponse(response);
                        pDialog.dismiss();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
                pDialog.dismiss();
                if (error instanceof NoConnectionError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SocialMediaLoginOTP.this, R.style.AppTheme);
                    builder.setMessage("Unable to connect to the server! Please ensure your internet is working!").show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                params.put("user_id", String.valueOf(user.getId()));
                Log.d("token", String.valueOf(user.getId()));
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    /**
     * Maps the reply onto UserResp with Gson. On success with a user, it saves
     * others.userImagePath and then completes the login; a failure reading that path is caught on
     * its own, so it never blocks the login. On success without a user nothing happens. On error,
     * the first message is toasted; an empty message list throws into the outer catch.
     */
    public void parseUserUpdateProfileResponse(JSONObject response) {
        try {
            Gson gson = new Gson();

            UserResp userResp = gson.fromJson(response.toString(), UserResp.class);

            if (!userResp.isError()) {
                if (userResp.getUser() != null) {

                    try {
                        JSONObject jObjResponse = new JSONObject(response.toString());

                        JSONObject jObjOthers = jObjResponse.getJSONObject("others");

                        String userPath = jObjOthers.getString("userImagePath");

                        pref.setUserImagePath(userPath);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    afterLoginSuccessfully(userResp);
                }
            } else {
                Toast.makeText(this, userResp.getMsg().get(0), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The order is: session flag and user saved, token saved, main screen started, then the login
     * screen and this one finished, so Back does not return to either. The token comes from the
     * reply, so it is saved even when session is null.
     */
    private void afterLoginSuccessfully(UserResp userResp) {
        if (session != null) {
            session.setLogin(true);
            session.setUser(userResp.getUser());
        }
        SharedPreferenceUtils.getInstance(this).setValue("TOKEN_ID", userResp.getUser().getToken());
        Intent homeintent = new Intent(SocialMediaLoginOTP.this, MainActivity.class);
        startActivity(homeintent);
        if (LoginActivity.loginActivity != null) {
            LoginActivity.loginActivity.finish();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration on the application context in onCreate.
        getApplicationContext().unregisterReceiver(smsBroadcast);
    }

    /**
     * Binds the views and creates the preferences wrapper, progress dialog, message buffer and a
     * default User. All of them must exist before the listeners and requests use them.
     */
    public void init() {
        etMobileNo = findViewById(R.id.et_mobile_no);
        etOtp = findViewById(R.id.et_otp);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        btnSubmitMobileNo = findViewById(R.id.btnSubmitMobileno);
        tvResendOtpClick = findViewById(R.id.tv_resend_otp_click);
        tvTimer = findViewById(R.id.tv_timer_);
        pref = new SharedPreferenceUtils(SocialMediaLoginOTP.this);
        pDialog = new ProgressDialog(this);
        llTimer = findViewById(R.id.ll_timer);
        tvChangeMobileNo = findViewById(R.id.tv_change_mobile_no);
        sb = new StringBuilder();
        user = new User();
    }

    /**
     * Keeps the default User when the activity was started without extras.
     */
    private void readParams(Bundle bundle) {

        if (bundle != null) {
            user = bundle.getParcelable("user");
        }
    }
}
