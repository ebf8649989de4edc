/*
 * Registration form that collects name, email, mobile, state, city and a password, validates them,
 * and starts ConfirmRegistration with a User built from name, email, mobile, state and city. State
 * and city come from separate picker activities started for a result; onActivityResult stores the
 * picked objects and shows their names, and picking a new state clears the city. Text watchers
 * re-run the per-field checks on each edit so error messages follow typing, while validation()
 * runs the full ordered check on submit. Each resume reports a screen view to the analytics
 * tracker.
 */
package com.beldatro.user.registration;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.beldatro.AppController;
import com.beldatro.R;
import com.beldatro.common.activities.CitySelectionActivity;
import com.beldatro.common.activities.StateSelectionActivity;
import com.beldatro.model.City;
import com.beldatro.model.State;
import com.beldatro.model.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Registraction extends Fragment {

    private static final String TAG = "Registraction";
    private FragmentActivity activity;
    private TextInputLayout inputLayoutName, inputLayoutEmail, inputLayoutMobile,
            inputLayoutCode,inputLayoutConPassword;
    private EditText inputName, inputEmail, inputMobile,
            inputPassword, inputCode,inputConPassword,etState,etCity;
    private RippleView riSubmit;
    private String code = "a";
    private Tracker mTracker;
    /**
     * Both must be non-null for submit to pass; the city picker will not open until a state
     * exists.
     */
    private State selectedState;
    private City selectedCity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setHasOptionsMenu(true);
        // The cast requires the app's Application to be an AppController; any other class throws
        // ClassCastException here.
        AppController application = (AppController) activity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        // The screen name is set before the hit is built, so the hit is recorded under this
        // fragment's tag.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.registraction, container, false);
        activity = getActivity();
        // Must run before the listeners below, because it assigns etState, etCity and riSubmit.
        findViewById(rootView);
        etState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 85 is the value onActivityResult matches to recognise a state
                // picker result.
                startActivityForResult(new Intent(getActivity(), StateSelectionActivity.class),
                        85);
            }
        });
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedState!=null){
                    Intent i = new Intent(getActivity(), CitySelectionActivity.class);
                    // The chosen state is passed to the city picker under the "state" extra.
                    i.putExtra("state",selectedState);
                    startActivityForResult(i, CitySelectionActivity.CITY_SELECTION_REQ);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.please_select_state),Toast.LENGTH_SHORT).show();
                }
            }
        });
        riSubmit.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // On a failed check the relevant error or toast is already shown and nothing is
                // started.
                if (validation()) {
                    User user = new User();
                    user.setFname(inputName.getText().toString().trim());
                    user.setEmail(inputEmail.getText().toString().trim());
                    user.setMobile(inputMobile.getText().toString().trim());
                    user.setState(selectedState);
                    user.setCity(selectedCity);
                    Intent i = new Intent(getActivity(), ConfirmRegistration.class);
                    // The "user" key matches the key ConfirmRegistration.readParams reads.
                    i.putExtra("user", user);
                    startActivity(i);
                }
            }
        });
        return rootView;
    }

    /**
     * Binds the views and attaches watchers to the name, email, mobile and confirm-password
     * fields; the password field gets none.
     */
    private void findViewById(View rootView) {

        riSubmit = rootView.findViewById(R.id.riSubmit);
        inputName = rootView.findViewById(R.id.input_name);
        inputLayoutName = rootView.findViewById(R.id.input_layout_name);
        inputName.addTextChangedListener(new MyTextWatcher(inputName));

        inputEmail = rootView.findViewById(R.id.input_email);
        inputLayoutEmail = rootView.findViewById(R.id.input_layout_email);
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));

        etState = rootView.findViewById(R.id.et_state);
        etCity = rootView.findViewById(R.id.et_city);
        inputMobile = rootView.findViewById(R.id.input_mobile);
        inputLayoutMobile = rootView.findViewById(R.id.input_layout_mobile);
        inputMobile.addTextChangedListener(new MyTextWatcher(inputMobile));


        inputPassword = rootView.findViewById(R.id.input_password);
        inputConPassword = rootView.findViewById(R.id.input_ConPassword);
        inputConPassword.addTextChangedListener(new MyTextWatcher(inputConPassword));
        inputLayoutConPassword = rootView.findViewById(R.id.input_layout_ConPassword);

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one problem is reported
     * per submit. For example, a valid name with a bad email sets the email error and returns
     * false without looking at mobile. The validateX calls set their own error text and focus,
     * which the generic text here then replaces. The password passes whenever it is non-empty.
     */
    private boolean validation() {
        if (!validateName()) {
            inputLayoutName.setError("Invalid Name!");
        } else if (!validateEmail()) {
            inputLayoutEmail.setError("Invalid email address!");
        }
        else if (!validateMobile()) {
            inputLayoutMobile.setError("Invalid Phone Number!");
        } else if (selectedState == null) {
            Toast.makeText(activity,getString(R.string.please_select_state),Toast.LENGTH_SHORT).show();
        } else if (selectedCity == null) {
            Toast.makeText(activity,getString(R.string.please_select_city),Toast.LENGTH_SHORT).show();
        } else if (!inputPassword.getText().toString().isEmpty()) {
            // Error states are cleared only when every check has passed.
            inputLayoutName.setErrorEnabled(false);
            inputLayoutEmail.setErrorEnabled(false);
            inputLayoutMobile.setErrorEnabled(false);
            return true;
        }else {
            Toast.makeText(activity,getString(R.string.please_insert_password),Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private boolean validateName() {
        String name = inputName.getText().toString().trim();
        if (name.isEmpty() || !isValidName(name)) {
            inputLayoutName.setError(getString(R.string.err_msg_name));
            requestFocus(inputName);
            return false;
        }
        inputLayoutName.setErrorEnabled(false);
        return true;
    }

    private boolean isValidName(String name) {
        // Allows letters, backslash, dot, underscore, space and hyphen, at least three characters,
        // and the whole string must match: "Jo" fails on length, "Ann Lee" passes, and "O'Neil"
        // fails on the apostrophe.
        Pattern pattern = Pattern.compile("[a-zA-Z\\\\._\\ \\-]{3,}");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    private boolean validateEmail() {
        String email = inputEmail.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(inputEmail);
            return false;
        }
        inputLayoutEmail.setErrorEnabled(false);
        return true;
    }

    private boolean isValidEmail(String email) {
        // Relies on Android's built-in EMAIL_ADDRESS pattern, matched against the whole trimmed
        // string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    private boolean validateMobile() {
        String phone = inputMobile.getText().toString().trim();
        if (phone.isEmpty() || !isValidPhone(phone)) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile));
            requestFocus(inputMobile);
            return false;
        }
        inputLayoutMobile.setErrorEnabled(false);
        return true;
    }

    private boolean isValidPhone(String phone) {
        // Android's PHONE pattern allows an optional + prefix, a bracketed group, and digits
        // separated by spaces, dots or hyphens; the main part needs a digit at each end and at
        // least three characters, so "12" fails and "555-1234" passes.
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }


    /**
     * Only clears the confirm-password error and always passes; it does not compare the two
     * password fields.
     */
    private boolean validateConPass() {
        inputLayoutConPassword.setErrorEnabled(false);
        return true;

    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually takes focus.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The view each watcher was built with decides which check runs on every edit.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_name:
                    validateName();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_mobile:
                    validateMobile();
                case R.id.input_ConPassword:
                    validateConPass();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // City picker result; a cancelled result or missing data keeps the previous city.
       if(requestCode ==CitySelectionActivity.CITY_SELECTION_REQ){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    selectedCity = data.getParcelableExtra("selectedState");
                    if(selectedCity!=null){
                        etCity.setText(selectedCity.getName());
                    }
                }
            }
        }else if(requestCode ==85){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    selectedState = data.getParcelableExtra("selectedState");
                    if(selectedState!=null){
                        etState.setText(selectedState.getName());
                        etCity.setText("");
                        selectedCity = null;
                    }

                }
            }

        }
    }
}
