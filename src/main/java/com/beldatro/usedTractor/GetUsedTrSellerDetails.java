/*
 * Shows the seller's contact details for a used tractor whose id comes in the "tractorId" extra.
 * When online and given an id, onCreate sends one GET request while a progress view is shown. A
 * success reply is spread over the views by showDetails, and the call button then dials the stored
 * mobile number. An error reply shows each server message as a toast and closes the screen. onStop
 * cancels the request by its tag if it is still pending.
 */
package com.beldatro.usedTractor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.Constants;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.User;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact of the seller of the used tractor whose id comes as the String extra "tractorId". The
 * server records the asking user as an interested buyer of that tractor.
 */
public class GetUsedTrSellerDetails extends BaseActivity {

    private static final String TAG = GetUsedTrSellerDetails.class.getSimpleName();
    /**
     * Tag used both to queue the request and to cancel it in onStop.
     */
    private static final String GET_SELLER_DETAILS = "getSellerDetails";
    private View vParent;
    private LinearLayout llProgress, llDealer;
    private TextView tvTractorName, tvPrice, tvSeller, tvMobile, tvEmail, tvCity, tvDealershipName, tvAddress;
    private Button btnCall;
    private String tractorId;
    /**
     * Stays empty until showDetails finds a number; while it is empty, the call button does
     * nothing.
     */
    private String mobile = "";

    @Inject
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.used_tractor_seller_details);
        findViewById();
        initToolbar();
        tractorId = getIntent().getStringExtra("tractorId");

        btnCall.setOnClickListener(v -> {
            if (!mobile.isEmpty()) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
            }
        });

        if (Utils.isConnectionAvailable(this)) {
            // Without a tractor id no request is sent, and the screen stays empty.
            if (tractorId != null) {
                getSellerDetails();
            }
        } else {
            noInternetConnection(vParent);
        }
    }

    private void getSellerDetails() {
        llProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL + "tractor/old/seller/" + tractorId, null, response -> {
            Log.d(TAG, "Response: " + response);
            llProgress.setVisibility(View.GONE);
            try {
                // When "error" is false, the details are read from the "data" object.
                if (!response.getBoolean("error")) {
                    showDetails(response.getJSONObject("data"));
                } else {
                    // e.g. the user's own tractor or one already sold: nothing to show.
                    JSONArray message = response.getJSONArray("message");
                    for (int i = 0; i < message.length(); i++) {
                        Toast.makeText(this, message.getString(i), Toast.LENGTH_LONG).show();
                    }
                    // The screen closes right after queuing the toasts, which stay visible after
                    // it is gone.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.e(TAG, "response Error: " + error.getMessage());
            llProgress.setVisibility(View.GONE);
            // Network or server failures leave the screen open with the progress view hidden.
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                // The Authorization header carries the saved TOKEN_ID, or an empty string if none
                // is saved.
                headers.put("Authorization", SharedPreferenceUtils.getInstance(GetUsedTrSellerDetails.this).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        // Caching is off, so each opening asks the server again.
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_SELLER_DETAILS);
    }

    private void showDetails(JSONObject tractorJson) throws JSONException {
        // Every block below runs only when its key is present and not JSON null.
        if (!tractorJson.isNull("used_tractor_model") && tractorJson.has("used_tractor_model")) {
            JSONObject modelObj = tractorJson.getJSONObject("used_tractor_model");
            String name = modelObj.optString("tractor_model_name");
            if (!modelObj.isNull("brand") && modelObj.has("brand")) {
                // The brand name goes in front of the model name, e.g. brand "Acme" and model
                // "X100" give "Acme X100".
                name = modelObj.getJSONObject("brand").optString("brand_name").concat(" " + name);
            }
            tvTractorName.setText(name);
        }
        if (!tractorJson.isNull("tractor_price") && tractorJson.has("tractor_price")) {
            tvPrice.setText(Constants.priceConvert(tractorJson.getString("tractor_price")));
        }
        if (!tractorJson.isNull("user") && tractorJson.has("user")) {
            JSONObject userJson = tractorJson.getJSONObject("user");
            // optString gives "" for a missing name, and trim removes the extra space, e.g. only a
            // first name "Ravi" shows "Ravi".
            tvSeller.setText(userJson.optString("first_name").concat(" " + userJson.optString("last_name")).trim());
            if (!userJson.isNull("mobile") && userJson.has("mobile")) {
                mobile = userJson.getString("mobile");
            }
            tvMobile.setText(mobile);
            // The call button is shown only when a mobile number was found.
            btnCall.setVisibility(mobile.isEmpty() ? View.GONE : View.VISIBLE);
            if (!userJson.isNull("email") && userJson.has("email")) {
                tvEmail.setText(userJson.getString("email"));
            }
            String place = "";
            if (!userJson.isNull("city") && userJson.has("city")) {
                place = userJson.getJSONObject("city").optString("city_name");
            }
            if (!userJson.isNull("state") && userJson.has("state")) {
                String state = userJson.getJSONObject("state").optString("state_name");
                // Gives "City, State", just the state when there is no city, or just the city when
                // there is no state.
                place = place.isEmpty() ? state : place.concat(", " + state);
            }
            tvCity.setText(place);
            if (!userJson.isNull("dealer") && userJson.has("dealer")) {
                JSONObject dealerJson = userJson.getJSONObject("dealer");
                // isNull is checked first because optString on a JSON null value gives the text
                // "null".
                tvDealershipName.setText(dealerJson.isNull("dealership_name") ? "" : dealerJson.optString("dealership_name"));
                tvAddress.setText(dealerJson.isNull("address") ? "" : dealerJson.optString("address"));
                // The dealer block shows only for sellers with a dealer record; otherwise it is
                // hidden.
                llDealer.setVisibility(View.VISIBLE);
            } else {
                llDealer.setVisibility(View.GONE);
            }
        }
    }

    private void findViewById() {
        vParent = findViewById(R.id.parent);
        llProgress = findViewById(R.id.llProgress);
        llDealer = findViewById(R.id.llDealer);
        tvTractorName = findViewById(R.id.tvTractorName);
        tvPrice = findViewById(R.id.tvPrice);
        tvSeller = findViewById(R.id.tvSeller);
        tvMobile = findViewById(R.id.tvMobile);
        tvEmail = findViewById(R.id.tvEmail);
        tvCity = findViewById(R.id.tvCity);
        tvDealershipName = findViewById(R.id.tvDealershipName);
        tvAddress = findViewById(R.id.tvAddress);
        btnCall = findViewById(R.id.btnCall);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, so the activity label does not replace it.
        toolbar.setTitle(getString(R.string.used_seller_details));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Sets the title text colour of the toolbar, which already holds the title set above.
        toolbar.setTitleTextColor(getResources().getColor(R.color.navy_blue));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop means a late reply no longer updates a screen the user has left.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(GET_SELLER_DETAILS);
        }
    }
}
