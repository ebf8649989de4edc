/*
 * Shows a feedback form as a fragment, prefills it from the injected user, checks the fields and
 * posts the chosen feedback type and comment to the server. Injection in onAttach must come before
 * onCreate reads the application for the analytics tracker. onCreateView binds the views before
 * the listeners and the prefill touch them. State and city are picked in separate screens whose
 * results arrive in onActivityResult and set selectedState and selectedCity, which validation then
 * requires. The submit request is tagged so that onPause can cancel it.
 */
package com.beldatro.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseFragment;
import com.beldatro.Constants;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.common.activities.CitySelectionActivity;
import com.beldatro.common.activities.StateSelectionActivity;
import com.beldatro.model.City;
import com.beldatro.model.State;
import com.beldatro.model.User;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends BaseFragment {
    /**
     * Uses the runtime class's simple name, so it serves as both the log tag and the analytics
     * screen name.
     */
    private String TAG = getClass().getSimpleName();
    @Inject
    Application application;
    @Inject
    User user;
    private LinearLayout llContainer, llprogress;
    private TextInputLayout inputLayoutFName, inputLayoutLName, inputLayoutMobile, inputLayoutEmail, inputLayoutComment;
    private EditText inputFName, inputLName, inputAddress, inputMobile, inputPincode, inputEmail, tvComment, etState, etCity;
    private Spinner spFeedbackType;
    private RippleView riSubmit;
    private FragmentActivity activity;
    private Tracker mTracker;
    private City selectedCity;
    private State selectedState;
    /**
     * Shared by submitForm and onPause, so a request still pending when the fragment pauses is
     * cancelled.
     */
    private String tag_submitFeedback_req = "submitFeedback";

    @Override
    public void onAttach(Context context) {
        ((AppController) context.getApplicationContext()).getAppComponent().inject(this);
        // The component has injected application and user just before this call, so both are ready
        // when onCreate and onCreateView read them.
        super.onAttach(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached host activity; the network callbacks, requestFocus and the header builder use it
        // as their context and window owner.
        activity = getActivity();
        mTracker = ((AppController) application).getDefaultTracker();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback, container, false);
        // Must run before initListener and the prefill below, which use the fields it assigns.
        findViewById(view);
        ((MainActivity) activity).toolbar.setTitle(getString(R.string.feedback_form));
        initListener();
        // Each field is filled only when the user has a value for it; the last name is copied
        // whenever the first name is present.
        if (user != null) {

            if (user.getFname() != null) {
                inputFName.setText(user.getFname());
                inputLName.setText(user.getLname());
            }
            if (user.getEmail() != null) {
                inputEmail.setText(user.getEmail());
            }
            if (user.getMobile() != null) {
                inputMobile.setText(user.getMobile());
            }
            if (user.getState() != null) {
                etState.setText(user.getState().getName());
                // Only the id is kept, with an empty name, since the text field already shows the
                // name. A non-null selectedState lets the city picker open and passes the state
                // check in validation.
                selectedState = new State(user.getState().getId(), "");
            }
            if (user.getCity() != null) {
                etCity.setText(user.getCity().getName());
                // Likewise marks a city as chosen, so validation passes without reopening the
                // picker.
                selectedCity = new City(user.getCity().getId(), "");
            }
        }
        // Submit runs only after validation passes and a connection is available; with no
        // connection MainActivity shows its offline notice and nothing is sent.
        riSubmit.setOnRippleCompleteListener(rippleView -> {
            if (validation()) {
                if (Utils.isConnectionAvailable(getActivity()))
                    submitForm();
                else {
                    ((MainActivity) getActivity()).noInternetConnection();
                }
            }
        });
        // return View
        return view;
    }

    private void initListener() {
        // Launched with request code 85, the same code onActivityResult matches to read the chosen
        // state.
        etState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent is = new Intent(getActivity(), StateSelectionActivity.class);
                startActivityForResult(is, 85);
            }
        });

        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // City picking needs a state first, because the chosen state is passed to the city
                // screen as the extra "state"; otherwise a toast asks for a state.
                if (selectedState != null) {
                    Intent ic = new Intent(getActivity(), CitySelectionActivity.class);
                    ic.putExtra("state", selectedState);
                    startActivityForResult(ic, CitySelectionActivity.CITY_SELECTION_REQ);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_select_state), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void submitForm() {
        // Stays visible until either the success or the error callback hides it.
        llprogress.setVisibility(View.VISIBLE);
        JSONObject jsonBodyObj = new JSONObject();


        try {
            // Only the feedback type and the comment go into the body; the name, mobile, state and
            // city fields are checked by validation but not sent. A JSONException here is only
            // printed, and the request still goes out.
            jsonBodyObj.put("feedback_type", spFeedbackType.getSelectedItem().toString());
            jsonBodyObj.put("message", tvComment.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL + "user/feedback", jsonBodyObj, response -> {
            Log.d(TAG, "Response: " + response);
            llprogress.setVisibility(View.GONE);

            try {
                boolean error = response.getBoolean("error");
                // The reply is read as a boolean error flag plus an array of message strings. A
                // reply lacking either throws JSONException, which is printed, and the form stays
                // open.
                JSONArray message = response.getJSONArray("message");

                // On success each message is shown as a long snackbar on the MainActivity parent
                // layout.
                if (!error) {
                    for (int i = 0; i < message.length(); i++) {
                        Snackbar.make(((MainActivity) activity).llParentLayout, message.getString(i), Snackbar.LENGTH_LONG).show();
                    }
                    // Leaves the screen once, whatever the number of messages.
                    activity.onBackPressed();
                } else {
                    llprogress.setVisibility(View.GONE);
                    // On a server-reported error every message becomes its own long toast, and the
                    // form stays open for another try.
                    for (int i = 0; i < message.length(); i++) {
                        Toast.makeText(activity, message.getString(i), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // Network and HTTP failures land here, and the user gets one generic message whatever
            // the cause.
            Log.e(TAG, "Error: " + error.getMessage());
            llprogress.setVisibility(View.GONE);
            Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");
                // Sends the token stored under TOKEN_ID as the Authorization header, falling back
                // to the default given here when none is stored.
                params.put("Authorization", SharedPreferenceUtils.getInstance(activity).getStringValue("TOKEN_ID", ""));
                return params;
            }
        };

        // Keeps the response out of Volley's cache.
        jsonObjReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_submitFeedback_req);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: first name, last name,
     * mobile, state, city, comment. Email is not part of this check; it is validated only by the
     * text watcher while typed.
     */
    private boolean validation() {
        if (!validateFName()) {
            return false;
        }
        if (!validateLName()) {
            return false;
        }
        if (!validateMobile()) {
            return false;
        }
        if (selectedState == null) {
            Snackbar.make(llContainer, getString(R.string.please_select_state), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (selectedCity == null) {
            Snackbar.make(llContainer, getString(R.string.please_select_city), Snackbar.LENGTH_LONG).show();
            return false;
        }
        if (!validateComment()) {
            return false;
        }
        return true;
    }

    private void findViewById(View view) {
        llContainer = view.findViewById(R.id.llContainer);
        inputFName = view.findViewById(R.id.input_first_name);
        inputLayoutFName = view.findViewById(R.id.input_layout_first_name);
        inputFName.addTextChangedListener(new MyTextWatcher(inputFName));

        inputLName = view.findViewById(R.id.input_last_name);
        inputLayoutLName = view.findViewById(R.id.input_layout_last_name);
        inputLName.addTextChangedListener(new MyTextWatcher(inputLName));

        inputEmail = view.findViewById(R.id.input_email);
        inputLayoutEmail = view.findViewById(R.id.input_layout_email);

        inputMobile = view.findViewById(R.id.input_mobile);
        inputLayoutMobile = view.findViewById(R.id.input_layout_mobile);

        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
        inputMobile.addTextChangedListener(new MyTextWatcher(inputMobile));

        inputAddress = view.findViewById(R.id.input_address);
        etState = view.findViewById(R.id.et_state);
        etCity = view.findViewById(R.id.et_city);
        inputPincode = view.findViewById(R.id.input_pincode);

        spFeedbackType = view.findViewById(R.id.spFeedbackType);
        tvComment = view.findViewById(R.id.tvComments);
        inputLayoutComment = view.findViewById(R.id.input_layout_comment);
        tvComment.addTextChangedListener(new MyTextWatcher(tvComment));

        riSubmit = view.findViewById(R.id.riSubmit);

        llprogress = view.findViewById(R.id.llProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        // Reports a screen view to Google Analytics, named by TAG, each time the fragment resumes.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private boolean validateComment() {
        // The trimmed comment needs at least 20 characters, so 19 letters padded with spaces still
        // fail and 20 pass.
        String comment = tvComment.getText().toString().trim();
        if (comment.isEmpty()) {
            inputLayoutComment.setError(getString(R.string.err_msg_comment));
            requestFocus(tvComment);
            return false;
        } else if (comment.length() < 20) {
            inputLayoutComment.setError(getString(R.string.please_enter_at_least_characters_in_comment));
            requestFocus(tvComment);
            return false;
        } else {
            inputLayoutComment.setErrorEnabled(false);

        }

        return true;
    }

    private boolean validateMobile() {
        // Empty input gets the missing-number message. Anything shorter than 10 characters, or not
        // matching Constants.PHONE, gets the invalid-number message. Example: "98765" fails on
        // length, and the pattern is never tried.
        String mobile = inputMobile.getText().toString().trim();
        if (mobile.isEmpty()) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile));
            requestFocus(inputMobile);
            return false;
        } else if (mobile.length() < 10 || !isValidPhone(mobile)) {
            inputLayoutMobile.setError(getString(R.string.invalid_mobile_number));
            requestFocus(inputMobile);
            return false;
        } else {
            inputLayoutMobile.setErrorEnabled(false);

        }
        return true;
    }

    private boolean isValidPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && Constants.PHONE.matcher(phone).matches()) {
            return true;
        }
        return false;
    }

    private boolean validateEmail() {
        String email = inputEmail.getText().toString().trim();
        // Called only from the text watcher; an empty or malformed address, judged by Android's
        // Patterns.EMAIL_ADDRESS, sets the error.
        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(inputEmail);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean validateLName() {
        if (inputLName.getText().toString().trim().isEmpty()) {
            inputLayoutLName.setError(getString(R.string.err_msg_f_name));
            requestFocus(inputLName);
            return false;
        } else {
            inputLayoutLName.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateFName() {
        if (inputFName.getText().toString().trim().isEmpty()) {
            inputLayoutFName.setError(getString(R.string.err_msg_f_name));
            requestFocus(inputFName);
            return false;
        } else {
            inputLayoutFName.setErrorEnabled(false);
        }

        return true;
    }

    private boolean isValidName(String name) {
        final Pattern NAME_PATTERN = Pattern.compile("[a-zA-Z \\\\._\\\\-]{3,}");
        return NAME_PATTERN.matcher(name).matches();
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes must match those used in initListener: CITY_SELECTION_REQ for the city
        // screen and 85 for the state screen. Cancelled results or missing data leave the current
        // choice unchanged.
        switch (requestCode) {
            // city selection
            case CitySelectionActivity.CITY_SELECTION_REQ:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The city screen's result is read from the extra named "selectedState", the
                    // same key the state screen's result uses.
                    selectedCity = data.getParcelableExtra("selectedState");
                    if (selectedCity != null) {
                        etCity.setText(selectedCity.getName());
                    }
                }
                break;
            // state selection
            case 85:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    selectedState = data.getParcelableExtra("selectedState");
                    if (selectedState != null) {
                        etState.setText(selectedState.getName());
                        // A new state clears the city text and selection, so validation blocks
                        // submit until a city is picked for that state.
                        etCity.setText("");
                        selectedCity = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any submit still queued or in flight, so Volley delivers no callbacks for it to
        // the paused fragment.
        AppController.getInstance().cancelPendingRequests(tag_submitFeedback_req);
    }

    /**
     * Re-validates one field after every edit, chosen by the id of the view it was created for, so
     * errors appear and clear as the user types.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_first_name:
                    validateFName();
                    break;
                case R.id.input_last_name:
                    validateLName();
                    break;
                case R.id.input_email:

                    // Email is optional: emptying the field just clears its error, and only
                    // non-empty text is checked.
                    if (inputEmail.getText().toString().trim().length() != 0) {
                        validateEmail();
                    } else {
                        inputLayoutEmail.setErrorEnabled(false);

                    }
                    break;
                case R.id.input_mobile:

                    validateMobile();
                    break;
                case R.id.tvComments:
                    validateComment();
                    break;
            }
        }
    }
}
