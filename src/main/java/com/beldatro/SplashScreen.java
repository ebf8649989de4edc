/*
 * Launch screen that shows a splash banner, refreshes the cached banner list from the server, and
 * after five seconds moves to the main screen or the login screen. onCreate starts the banner
 * request and then draws the first splash banner from the copy stored by an earlier run; the
 * response arrives later, so a new banner shows only on a later launch. onStart schedules the
 * hand-off and onStop removes it, while onPause cancels the banner request by its tag.
 */
package com.beldatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.beldatro.model.AllBannerResp;
import com.beldatro.user.LoginActivity;
import com.beldatro.user.UserSessionManager;
import com.beldatro.util.SharedPreferenceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    /**
     * Delay in milliseconds before the next screen starts.
     */
    private static int SPLASH_TIME_OUT = 5000;

    private RelativeLayout staticUi;
    private LinearLayout dynamicUi;
    private ImageView adImage;
    private SharedPreferenceUtils pref;
    private String firstUpdate;
    @Inject
    UserSessionManager sessionManager;
    private static final String TAG = "SplashScreen";
    private static final String TAG_ALL_BANNER_REQ = "getAllBanner";
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);
        staticUi = findViewById(R.id.staticUi);
        dynamicUi = findViewById(R.id.dynamicUi);
        adImage = findViewById(R.id.adImage);
        pref = new SharedPreferenceUtils(this);
        getAllBanner();
        // An empty value means no banner list was stored yet, and the image view keeps its layout
        // image.
        if (!SharedPreferenceUtils.getInstance(this).getStringValue("allBanner", "").equals("")) {
            try {
                Gson gson = new Gson();
                AllBannerResp resp = gson.fromJson(SharedPreferenceUtils.getInstance(this).getStringValue("allBanner", "{}"), AllBannerResp.class);
                if (resp.getBanners() != null && resp.getBanners().getSplash() != null) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(getResources().getDrawable(R.drawable.splash_banner))
                            .error(getResources().getDrawable(R.drawable.splash_banner))
                            .fallback(getResources().getDrawable(R.drawable.splash_banner));

                    // Only the first splash entry is used; an empty splash list throws and is
                    // caught below, and the placeholder, error and fallback images are all the
                    // same bundled banner.
                    Glide.with(this)
                            .load(Utils.decodeURL(resp.getBanners().getSplash().get(0).getImageUrl()))
                            .apply(options).into(adImage);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The delay is posted again on every onStart and removed in onStop, so the next activity
        // starts once, and only while this screen is shown.
        handler.postDelayed(() -> {
            Intent i = null;
            // A logged-in session with an empty stored login is treated as broken: the session and
            // the Facebook login are cleared, the stored login is set to "false", and the login
            // screen opens.
            if (sessionManager.isLoggedIn()) {
                if (!pref.getLogin().equals("")) {
                    i = new Intent(SplashScreen.this, MainActivity.class);
                } else {
                    sessionManager.setLogin(false);
                    sessionManager.logoutUser();
                    LoginManager.getInstance().logOut();
                    firstUpdate = "false";
                    pref.setLogin("false");
                    i = new Intent(SplashScreen.this, LoginActivity.class);
                }

            } else {
                i = new Intent(SplashScreen.this, LoginActivity.class);
            }

            startActivity(i);
            finish();

        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    private void getAllBanner() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL + "banner",
                response -> {
                    Log.d(TAG, "Response: " + response);
                    try {
                        JSONObject resp = new JSONObject(response);
                        if (!resp.getBoolean("error")) {
                            // The raw response is stored whole, and only when error is false, for
                            // onCreate to read on a later launch.
                            SharedPreferenceUtils.getInstance(this).setValue("allBanner", response);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            error.printStackTrace();
        });

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, TAG_ALL_BANNER_REQ);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling by tag means the banner is stored only if its response arrived before the
        // screen paused.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(TAG_ALL_BANNER_REQ);
        }
    }


}
