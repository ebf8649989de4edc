/*
 * Collects a one-time code for a seller's phone number and then logs the seller in. On creation it
 * reads the User passed in the launching intent, posts it to the otp endpoint so a code is sent,
 * starts the SMS Retriever, and registers a receiver whose callback writes a received code into
 * the input field. Once the field holds four characters and an otp reply has arrived, the code is
 * set on that same User and posted to the login endpoint. A successful reply carrying a user
 * stores the session and token, opens the main screen and closes both this screen and the login
 * screen.
 */
package com.beldatro.user.registration;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.model.OPTResp;
import com.beldatro.model.User;
import com.beldatro.model.UserResp;
import com.beldatro.user.LoginActivity;
import com.beldatro.user.UserSessionManager;
import com.beldatro.util.MySMSBroadcastReceiver;
import com.beldatro.util.SharedPreferenceUtils;

import javax.inject.Inject;

import org.json.JSONObject;

public class ConfirmRegistration extends BaseActivity {

    /**
     * Package-visible so the members injector can assign it; onCreate also assigns a new manager
     * built from this activity.
     */
    @Inject
    UserSessionManager session;
    private FragmentActivity activity;

    private static final String TAG_REGISTRATION_REQ = "registration";
    private static final String TAG_LOGIN_REQ = "userLogin";
    private static final String TAG_GET_OTP = "getOtp";
    private String code,email,mobile,password,state,city;
    private User userParam;
    /**
     * Last parsed reply of the otp request, kept even when that reply reports an error; while it
     * is still null the text watcher will not send a login.
     */
    private OPTResp otpResp;
    private SharedPreferenceUtils pref;
    private String name;
    private String TAG = ConfirmRegistration.class.getSimpleName();
    private EditText inputCode;
    private TextInputLayout inputLayoutCode;
    private RippleView riResend;


    private static final int SMS_CONSENT_REQUEST = 2;  // Set to an unused request code
    private MySMSBroadcastReceiver smsBroadcast;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comfirm_reg);
        session = new UserSessionManager(this);
        // Must run before getCode, because the request body is built from userParam; without a
        // "user" extra userParam stays null and getCode's try catches the failure to build the
        // JSON body, so no code is requested.
        readParams(getIntent().getExtras());
        pref = new SharedPreferenceUtils(this);
        // Not a resend, so a successful reply shows no toast; only an error reply shows a message.
        getCode(userParam,false);


        inputCode = findViewById(R.id.input_code);
        inputLayoutCode = findViewById(R.id.input_layout_code);
        // Starts the retriever; the broadcast it leads to is handled by the receiver registered
        // below.
        startSmsListener();

        inputCode.addTextChangedListener(new MyTextWatcher(inputCode));
        smsBroadcast = new MySMSBroadcastReceiver();

        smsBroadcast.initOTPListener(new MySMSBroadcastReceiver.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                Log.e(TAG, "onOTPReceived");
                // Setting the text fires MyTextWatcher, so a received four-character code starts
                // the login post without the user typing anything.
                inputCode.setText(otp);
            }

            @Override
            public void onOTPTimeOut() {

            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registered on the application context, so onDestroy must unregister on that same
        // context.
        getApplicationContext().registerReceiver(smsBroadcast, intentFilter);

        riResend = findViewById(R.id.riResend);
        riResend.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Resend uses the same User and endpoint; the true flag only adds a success toast.
                getCode(userParam,true);
            }
        });
    }

    /**
     * Asks Play services to watch for one matching SMS; both listeners only log, so when starting
     * fails, typing the code by hand is the only way forward.
     */
    private void startSmsListener() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                Log.d(TAG, "Successfully started retriever");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failed to start retriever, inspect Exception for more details
                Log.e(TAG, "Failed to start retriever");
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled; the returned SMS text is shown as a toast and not
        // copied into the code field.
        if (requestCode == SMS_CONSENT_REQUEST) {
            if (resultCode == RESULT_OK) {

                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();

            }
        }
    }

    private void readParams(Bundle bundle) {
        if (bundle != null) {
            userParam = bundle.getParcelable("user");

        }
    }

    /**
     * Serializes the User with Gson, converts the result to a JSONObject and posts it to
     * AppConfig.URL + "user/seller/otp". The reply is parsed into OPTResp and stored in otpResp; a
     * network error only prints a stack trace and leaves otpResp as it was.
     */
    private void getCode(User user, boolean isResend) {
        try {

             JsonObjectRequest otpRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL+"user/seller/otp",new JSONObject(new Gson().toJson(user)), response -> {
                Log.d(TAG, "getCode Response received");


                otpResp = new Gson().fromJson(response.toString(), OPTResp.class);
                // Error replies toast the first entry of their message list, whether or not this
                // is a resend; the success toast appears only on a resend.
                if(isResend && !otpResp.isError()){
                    Toast.makeText(this,getString(R.string.verification_code_resent_successfully),Toast.LENGTH_SHORT).show();
                }
                if (otpResp.isError()) {
                    Toast.makeText(this, otpResp.getMsg().get(0), Toast.LENGTH_LONG).show();
                }
            }, error -> {
                error.printStackTrace();
            });
            // Volley does not cache the reply, so every request reaches the server.
            otpRequest.setShouldCache(false);
            // The tag is what onPause uses to cancel this request while it is still queued.
            AppController.getInstance().addToRequestQueue(otpRequest, TAG_GET_OTP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the User, now carrying the otp, to the login endpoint and parses the reply into
     * UserResp. Three results are possible: success with a user ends this screen, an error reply
     * toasts its first message, and a network failure toasts a generic message.
     */
    private void loginOrRegistration(User user) {
        try {
            String url = AppConfig.URL+"user/seller/login";

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(new Gson().toJson(user)),
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    UserResp tokenData = new Gson().fromJson(response.toString(), UserResp.class);
                    if (!tokenData.isError()) {

                        // An error-free reply that has no user produces no visible change.
                        if(tokenData.getUser()!=null){
                            try {
                                // The image path is read from the raw JSON "others" object,
                                // separately from Gson; if the object or key is missing the
                                // exception is caught and login still goes ahead.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                jsonObject = jsonObject.getJSONObject("others");
                                pref.setUserImagePath(jsonObject.getString("userImagePath"));
                            }catch (Exception ex){ex.printStackTrace();}

                            afterLoginSuccessfully(tokenData);
                        }
                    } else {
                        Toast.makeText(ConfirmRegistration.this, tokenData.getMsg().get(0), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ConfirmRegistration.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });


            request.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(request, TAG_LOGIN_REQ);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the session as logged in, stores the user's token under "TOKEN_ID" and opens
     * MainActivity. It then finishes the static LoginActivity reference, if one is set, and this
     * activity, so Back does not return to either screen. The caller has already checked that
     * getUser() is non-null.
     */
    private void afterLoginSuccessfully(UserResp tokenData) {
        if (session != null) {
            session.setLogin(true);
            session.setUser(tokenData.getUser());
        }
        SharedPreferenceUtils.getInstance(this).setValue("TOKEN_ID", tokenData.getUser().getToken());
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

        if (LoginActivity.loginActivity != null) {
            LoginActivity.loginActivity.finish();
        }
        finish();
    }


    // Disabling volley request on screen change
    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests by tag; the login request uses TAG_LOGIN_REQ, which is not in
        // this list.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(TAG_REGISTRATION_REQ);
            AppController.getInstance().cancelPendingRequests(TAG_GET_OTP);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the application-context registration made in onCreate.
        getApplicationContext().unregisterReceiver(smsBroadcast);
    }

    /**
     * Watches only the code field; the switch on the view id keeps it tied to input_code.
     */
    public class MyTextWatcher implements TextWatcher {
        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_code:
                    // Exactly four characters triggers the login: typing "1234" parses to 1234 and
                    // sends it. Any other length, such as a fifth character, only clears the
                    // layout's error state.
                    if (inputCode.getText().length() == 4) {
                        // Until an otp reply has been parsed, a full code is ignored; it is not
                        // queued and nothing is sent.
                        if (otpResp != null) {
                            userParam.setOtp(Integer.parseInt(inputCode.getText().toString()));
                            loginOrRegistration(userParam);
                        }
                    } else {
                        inputLayoutCode.setErrorEnabled(false);
                    }
                    break;
            }
        }
    }

}
