/*
 * Shows one used-tractor listing. onCreate reads the tractor id from the intent extras and then
 * from a deep link, looks up the views, and, when a connection is available, calls getDetails().
 * getDetails() sends an authorised Volley GET whose response listener fills the views, sets up the
 * share button, reports an analytics screen view and decides whether the seller-details button
 * shows. The disclaimer comes from banner JSON cached in shared preferences. onDestroy cancels
 * queued requests by their tag strings.
 */
package com.beldatro.usedTractor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.Constants;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.AllBannerResp;
import com.beldatro.model.UsedTractor;
import com.beldatro.model.User;
import com.beldatro.util.NumberFormatting;
import com.beldatro.util.SharedPreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the single-argument Resources.getColor and Html.fromHtml calls below, which the platform
 * marks deprecated.
 */
@SuppressWarnings("deprecation")
public class UsedTractorDetails extends BaseActivity {

    /**
     * Serves as the log tag and as the first word of the analytics screen name.
     */
    private static final String TAG = UsedTractorDetails.class.getSimpleName();

    /**
     * Kept non-null because findViewById() compares it with equals(); readData() keeps it when
     * the extra is missing.
     */
    private String callFrom = "fff";
    private String userId = "0";

    /**
     * Stays -1 when the extras omit "position" or no extras exist.
     */
    private int position = -1;

    private Toolbar toolbar;
    private View vParent;
    private ImageView ivShare;
    /**
     * Holds "brand model"; the share listener reads it back for the subject.
     */
    TextView tvTractorName;

    private ImageView ivBrandImage, ivImage, ivSold, ivFavorites;
    private TextView tvSeller, tvPrice, tvManufactuter, tvModel, tvCity, tvYear, tvDriven, tvUploadDate, tvRegistrationDate, tvViews;

    private Button btnSellerDetails;

    private LinearLayout llProgress;

    /**
     * Used as Volley request tags so onDestroy() can cancel requests by name.
     */
    private String changeFavoritesStatus = "changeFavoritesStatus", getDetails = "getDetails";

    /**
     * Comes from the extras or the decoded deep link. getDetails() parses it to an int, and the
     * seller-details button passes the string on unchanged.
     */
    private String tractorId;

    /**
     * Created in onCreate before getDetails(), so it exists when the response stores and reads the
     * image base path.
     */
    private SharedPreferenceUtils pref;

    /**
     * The full address of the first listing image, built as stored base path plus file name.
     */
    private String trImage;

    /**
     * Captured when the response arrives and quoted inside the share text.
     */
    String trName;

    /**
     * Built on each successful response with only its id set.
     */
    private UsedTractor usedTractor;

    /**
     * Set by UsedTractorDetails_MembersInjector; the response compares its id with the seller's id
     * to hide the seller-details button.
     */
    @Inject
    User user;

    /**
     * Filled by ButterKnife.bind in onCreate rather than by findViewById().
     */
    @BindView(R.id.btn_safety_tips)
    Button btnSafetyTips;

    @BindView(R.id.tv_disclaimer)
    TextView tvDisclaimer;

    /**
     * The application's default analytics tracker, used once the seller is known.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ((AppController) getApplicationContext()).getAppComponent().inject(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.used_tractor_details);
        // Must come before the disclaimer and safety-tips code below, which use the two bound
        // fields.
        ButterKnife.bind(this);
        // Deep-link data is read second, so a decoded link id replaces any tractorId from the
        // extras. Both run before findViewById(), whose seller-button check reads callFrom.
        readData(getIntent().getExtras());
        readDeepLinkData();
        findViewById();

        // The toolbar is looked up here, outside findViewById(). getSupportActionBar() below is
        // non-null only because setSupportActionBar runs first.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setTitleTextColor(getResources().getColor(R.color.navy_blue));
        getSupportActionBar().setTitle(getResources().getString(R.string.old_tractor));

        pref = new SharedPreferenceUtils(this);

        mTracker = ((AppController) getApplication()).getDefaultTracker();

        // Sends the id as a String extra, whichever source supplied it.
        btnSellerDetails.setOnClickListener(view -> {
            Intent i = new Intent(UsedTractorDetails.this, GetUsedTrSellerDetails.class);
            i.putExtra("tractorId", tractorId);
            startActivity(i);
        });

        // Without a connection no request is made, and every detail view keeps its layout
        // contents.
        if (Utils.isConnectionAvailable(this)) {
            try {
                getDetails();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
            }
        }

        try {
            // The cache defaults to "{}". Any exception from parsing, or from a banner with no
            // others part, is caught below and leaves the disclaimer text unchanged.
            AllBannerResp bannerToPojo = new Gson().fromJson(SharedPreferenceUtils.getInstance(this).getStringValue("allBanner", "{}"), AllBannerResp.class);
            if (bannerToPojo != null)
                tvDisclaimer.setText(Html.fromHtml(bannerToPojo.getOthers().getDisclaimer()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnSafetyTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UsedTractorDetails.this, SafetyTipsActivity.class));
            }
        });
    }

    /**
     * A null bundle leaves all three defaults. A bundle without "tractorId" sets tractorId to
     * null, which makes getDetails() throw before any request is queued.
     */
    private void readData(Bundle b) {
        if (b != null) {

            tractorId = b.getString("tractorId");
            position = b.getInt("position", -1);
            callFrom = b.getString("callFrom", callFrom);
        }
    }

    private void readDeepLinkData() {
        // Only ACTION_VIEW intents are treated as deep links; otherwise the extras id stands.
        if ((getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW))) {
            try {
                // The tractor id is the Base64-encoded second-to-last path segment
                String[] urlList = getIntent().getData().getPath().split("/");
                byte[] data = Base64.decode(urlList[urlList.length - 2], Base64.DEFAULT);
                tractorId = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when tractorId is null or not numeric, before
     * any request is queued; onCreate catches it and hides the progress view.
     */
    private void getDetails() {
        // The progress view is hidden again in three places: at the end of the success branch, in
        // onErrorResponse, and in onCreate's NumberFormatException catch.
        llProgress.setVisibility(View.VISIBLE);
        // For tractorId "42" the URL is AppConfig.URL + "tractor/old/42". Parsing to an int
        // rejects text such as "42a" before the request is built.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "tractor/old/" + Integer.parseInt(tractorId), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Response: " + response.toString());

                        try {
                            // Copies the response into a new JSONObject with the same content;
                            // every lookup below reads this copy.
                            final JSONObject responseJsonObj = new JSONObject(response.toString());

                            // A missing "error" key throws JSONException, which the catch at the
                            // end of the listener handles, so no field is filled.
                            boolean error = responseJsonObj.getBoolean("error");

                            // Check for error node in json
                            if (!error) {

                                JSONObject tractorJson = responseJsonObj.getJSONObject("data");

                                // Stored before the image block, which reads the base path back
                                // from pref rather than from this local.
                                String tractorUrl = responseJsonObj.getJSONObject("others").getString("usedTractorImagePath");
                                pref.setUsedTractorImagePath(tractorUrl);

                                // JSONObject.isNull is also true for absent keys. A missing or
                                // null model therefore skips the title, the share listener and the
                                // analytics hit together.
                                if (!tractorJson.isNull("used_tractor_model") && tractorJson.has("used_tractor_model")) {

                                    JSONObject tractorModelObj = tractorJson.getJSONObject("used_tractor_model");

                                    String modelName = tractorModelObj.getString("tractor_model_name");
                                    JSONObject brandObject = tractorModelObj.getJSONObject("brand");
                                    String brandName = brandObject.getString("brand_name");

                                    // Brand "B" and model "M" give the title "B M".
                                    tvTractorName.setText(brandName.concat(" " + modelName));

                                    trName = tvTractorName.getText().toString();

                                    // The listener is attached only in this branch, so a listing
                                    // without a model has a share icon that does nothing.
                                    ivShare.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent sendIntent = new Intent();
                                                sendIntent.setAction(Intent.ACTION_SEND);
                                                sendIntent.setType("text/plain");

                                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, tvTractorName.getText().toString());
                                                // The text is built from three string resources with
                                                // the tractor name in double quotes between them.
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.i_was_viewing) + " " + getResources().getString(R.string.old) + " \"" + trName + "\" " + getResources().getString(R.string.on_KhetiGaadi_App_and_I));
                                                startActivity(Intent.createChooser(sendIntent, "Select an action"));
                                            } catch (ActivityNotFoundException anfe) {
                                            }
                                        }
                                    });

                                    if (!tractorJson.isNull("user") && tractorJson.has("user")) {
                                        // Setting the screen name for the app
                                        Log.i(TAG, "Setting screen name: " + TAG);
                                        JSONObject userObj = tractorJson.getJSONObject("user");

                                        // The screen name joins TAG, the displayed tractor name
                                        // and the seller's first and last names, separated by
                                        // spaces.
                                        mTracker.setScreenName(TAG + " " + tvTractorName.getText().toString() + " " + userObj.getString("first_name") + " " + userObj.getString("last_name"));
                                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                                    }
                                }
                                usedTractor = new UsedTractor();
                                usedTractor.setId(tractorId);

                                if (!tractorJson.isNull("tractor_price") && tractorJson.has("tractor_price")) {
                                    // The raw price string is shown after Constants.priceConvert
                                    // reformats it.
                                    tvPrice.setText(Constants.priceConvert(tractorJson.getString("tractor_price")));
                                }

                                if (!tractorJson.isNull("user") && tractorJson.has("user")) {

                                    JSONObject userJson = tractorJson.getJSONObject("user");
                                    // First and last names are joined with one space; the city is
                                    // added only when the user object has a non-null city.
                                    tvSeller.setText(userJson.getString("first_name").concat(" " + userJson.getString("last_name")));

                                    if (!userJson.isNull("city") && userJson.has("city")) {

                                        JSONObject cityObj = userJson.getJSONObject("city");
                                        tvCity.setText(cityObj.getString("city_name"));
                                    }
                                }

                                if (!tractorJson.isNull("used_tractor_model") && tractorJson.has("used_tractor_model")) {
                                    JSONObject tractorModelObj = tractorJson.getJSONObject("used_tractor_model");

                                    JSONObject tractorBrandObj = tractorModelObj.getJSONObject("brand");

                                    // The brand image address is this stored base plus the
                                    // brand_image file name. The base defaults to "" when it was
                                    // never saved.
                                    String url = SharedPreferenceUtils.getInstance(UsedTractorDetails.this).getStringValue("brandBaseURL", "");

                                    tvManufactuter.setText(tractorBrandObj.getString("brand_name"));

                                    if (!tractorBrandObj.isNull("brand_image") && tractorBrandObj.has("brand_image")) {

                                        Glide.with(UsedTractorDetails.this).load(url + tractorBrandObj.getString("brand_image")).into(ivBrandImage);
                                    }

                                    if (!tractorModelObj.isNull("tractor_model_name") && tractorModelObj.has("tractor_model_name")) {

                                        tvModel.setText(tractorModelObj.getString("tractor_model_name"));
                                    }
                                }

                                // Both month and year must be present; month "M" and year "Y" show
                                // as "M Y".
                                if (!tractorJson.isNull("tractor_month") && tractorJson.has("tractor_month") && !tractorJson.isNull("tractor_year") && tractorJson.has("tractor_year")) {
                                    tvYear.setText((tractorJson.getString("tractor_month")).concat(" " + tractorJson.getString("tractor_year")));
                                }

                                if (!tractorJson.isNull("hours") && tractorJson.has("hours")) {
                                    tvDriven.setText(tractorJson.getString("hours"));
                                }

                                if (!tractorJson.isNull("created_at") && tractorJson.has("created_at")) {
                                    try {
                                        // Keeps only the day, month and year of created_at,
                                        // reordered as day/month/year; a ParseException leaves the
                                        // upload-date view unchanged.
                                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                                        DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                                        Date date = inputFormat.parse(tractorJson.getString("created_at"));
                                        String outputText = outputFormat.format(date);
                                        tvUploadDate.setText(outputText);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (!tractorJson.isNull("rto_no") && tractorJson.has("rto_no")) {

                                    tvRegistrationDate.setText(tractorJson.getString("rto_no"));
                                }

                                // Both the main image and the seller-button visibility are decided
                                // only when this key is present. Otherwise the button stays as
                                // findViewById() left it.
                                if (!tractorJson.isNull("multiple_used_tractor_image") && tractorJson.has("multiple_used_tractor_image")) {

                                    JSONArray imageArray = tractorJson.getJSONArray("multiple_used_tractor_image");

                                    if ((tractorJson.getJSONArray("multiple_used_tractor_image").length() != 0)) {
                                        // The loop body runs once and always reads index 0, so
                                        // only the first image is shown.
                                        for (int i = 0; i < 1; i++) {
                                            JSONObject imageObj = imageArray.getJSONObject(0);

                                            // The base path saved from "others" is prefixed to the
                                            // file name, and the result goes through
                                            // Utils.decodeURL before Glide loads it.
                                            trImage = pref.getUsedTractorImagePath() + imageObj.getString("used_tractor_image");

                                            Glide.with(UsedTractorDetails.this).load(Utils.decodeURL(trImage)).into(ivImage);
                                        }
                                    } else {

                                        // An empty image array shows the launcher icon instead.
                                        Glide.with(UsedTractorDetails.this).load(R.mipmap.ic_launcher).into(ivImage);
                                    }

                                    try {
                                        // The order is: the seller is the signed-in user, so hide;
                                        // otherwise a sold status other than "0" hides; otherwise
                                        // show. Showing here overrides the hiding that
                                        // findViewById() applied for callFrom.
                                        if (!tractorJson.isNull("user") && tractorJson.has("user") && user.getId().equals(tractorJson.getJSONObject("user").getInt("id"))) {

                                            btnSellerDetails.setVisibility(View.GONE);
                                        } else {
                                            if (!tractorJson.isNull("sold_status") && tractorJson.has("sold_status") && !tractorJson.getString("sold_status").equals("0")) {

                                                btnSellerDetails.setVisibility(View.GONE);
                                            } else {
                                                btnSellerDetails.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (!tractorJson.isNull("sold_status") && tractorJson.has("sold_status")) {

                                    // Any sold_status other than the string "0" counts as sold and
                                    // shows the sold badge.
                                    if (!tractorJson.getString("sold_status").equals("0")) {

                                        ivSold.setVisibility(View.VISIBLE);
                                    } else {
                                        ivSold.setVisibility(View.GONE);
                                    }
                                }

                                if (!tractorJson.isNull("view") && tractorJson.has("view")) {

                                    // The view count string is parsed to an int before
                                    // NumberFormatting.format renders it.
                                    tvViews.setText(NumberFormatting.format(Integer.parseInt(tractorJson.getString("view"))));
                                }

                                llProgress.setVisibility(View.GONE);

                            } else {
                                // Each element of the message array is shown as its own toast of
                                // its raw JSON text.
                                JSONArray errorJsonArray = responseJsonObj.getJSONArray("message");

                                for (int i = 0; i < errorJsonArray.length(); i++) {

                                    JSONObject errorObj = errorJsonArray.getJSONObject(i);

                                    Toast.makeText(UsedTractorDetails.this, errorObj.toString(), Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            // Views filled before the failing lookup keep their new values; the
                            // rest stay as they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "response Error: " + error.getMessage());
                // A network or HTTP failure only logs and hides the progress view; no detail
                // fields change.
                llProgress.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                // The token saved under "TOKEN_ID" is sent as the Authorization header, or an
                // empty value when none was saved.
                headers.put("Authorization", SharedPreferenceUtils.getInstance(UsedTractorDetails.this).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        // The string field getDetails, not the method, is the tag that onDestroy passes to
        // cancelAll.
        AppController.getInstance().addToRequestQueue(jsonObjReq, getDetails);
    }

    /**
     * Overloads Activity.findViewById with no parameters; each call inside resolves to the
     * int-argument platform method. onCreate runs it after readData(), so callFrom is already
     * final here.
     */
    private void findViewById() {
        vParent = findViewById(R.id.parent);
        ivShare = findViewById(R.id.ivShare);
        tvTractorName = findViewById(R.id.tvTractorName);
        ivBrandImage = findViewById(R.id.brandImage);
        ivImage = findViewById(R.id.ivImage);
        tvPrice = findViewById(R.id.tvPrice);
        tvSeller = findViewById(R.id.tvSeller);
        tvManufactuter = findViewById(R.id.tvManufactuter);
        tvModel = findViewById(R.id.tvModel);
        tvCity = findViewById(R.id.tvCity);
        tvYear = findViewById(R.id.tvYear);
        tvDriven = findViewById(R.id.tvDriven);
        tvUploadDate = findViewById(R.id.tvUploadDate);
        tvRegistrationDate = findViewById(R.id.tvRegistrationDate);
        btnSellerDetails = findViewById(R.id.btnSellerDetails);

        // Screens named "MyUploadedUsedTractorList" or "BuyersEnquiry" start with the seller
        // button hidden, though the response may show it again.
        if (callFrom.equals("MyUploadedUsedTractorList") || callFrom.equals("BuyersEnquiry")) {
            btnSellerDetails.setVisibility(View.GONE);
        }
        llProgress = findViewById(R.id.llProgress);
        ivSold = findViewById(R.id.ivSold);
        ivFavorites = findViewById(R.id.ivFavorites);
        tvViews = findViewById(R.id.tvViews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels pending requests by tag so their callbacks do not update views after the screen
        // is destroyed.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().getRequestQueue().cancelAll(changeFavoritesStatus);
            AppController.getInstance().getRequestQueue().cancelAll(getDetails);
        }
    }
}
