/*
 * Lists the buyers who sent enquiries about one used tractor, whose id arrives as the tractorId
 * extra. onCreate injects the user, sets up the toolbar and a vertical RecyclerView, hides both
 * floating buttons and, when a connection is available, sends one authorised Volley GET request.
 * The response is parsed into Buyer objects and shown through EnquiryListAdapter, while a
 * server-reported error is shown as one toast per message.
 */
package com.beldatro.usedTractor;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.Buyer;
import com.beldatro.model.User;
import com.beldatro.util.SharedPreferenceUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnquiryActivity extends AppCompatActivity {
    private ArrayList<Buyer> buyersList;
    private RecyclerView mRecyclerView;
    private EnquiryListAdapter mAdapter;
    private String tagGetIntrestedBuyers = "getIntrestedBuyers";
    private String TAG = EnquiryActivity.class.getSimpleName();
    private LinearLayout llProgress;
    private static final String TAG_GET_ENQ = "getEnq";
    private ImageView ivLoader;
    @Inject
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry_list_activity);
        initToolbar();
        mRecyclerView = findViewById(R.id.my_Recycler_view);
        llProgress = findViewById(R.id.llProgress);
        ivLoader = findViewById(R.id.ivLoader);

        Glide.with(this).load(R.drawable.loader_white).into(ivLoader);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        FloatingActionButton filter_icon = findViewById(R.id.filter_icon);
        filter_icon.setVisibility(View.GONE);
        FloatingActionButton add_icon = findViewById(R.id.add_icon);
        add_icon.setVisibility(View.GONE);

        initAdapter();

        // With no connection no request is made and no adapter is set. getExtras must not be null
        // here, and a missing tractorId reads as 0.
        if (Utils.isConnectionAvailable(this)) {
            getIntrestedBuyers(getIntent().getExtras().getInt("tractorId"));

        }
    }

    private void initToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setTitleTextColor(getResources().getColor(R.color.navy_blue));
        toolbar.setTitle(getString(R.string.enquiry));
    }

    /**
     * Requests AppConfig.URL followed by interested/buyer/old/ and the id, so id 12 asks for
     * …/interested/buyer/old/12.
     */
    private void getIntrestedBuyers(int tractorId) {
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL + "interested/buyer/old/" + tractorId, null,
                response -> {
                    Log.d(TAG, "Response: " + response);
                    try {
                        JSONObject jObj = new JSONObject(response.toString());
                        // On error=false, buyersList is replaced by a new list before parsing,
                        // because parseBuyersJsonArray appends to that field; a new adapter and
                        // layout manager are then attached. A missing error or data key throws
                        // JSONException, which is only printed.
                        if (!jObj.getBoolean("error")) {
                            JSONArray data = jObj.getJSONArray("data");
                            buyersList = new ArrayList<>();
                            parseBuyersJsonArray(data);
                            mAdapter = new EnquiryListAdapter(this, buyersList, mRecyclerView);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(EnquiryActivity.this, RecyclerView.VERTICAL, false));
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            // On error=true the message field must be an array, and each entry
                            // becomes its own long toast.
                            JSONArray message = jObj.getJSONArray("message");
                            for (int i = 0; i < message.length(); i++) {
                                Toast.makeText(this, message.getString(i), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }, error -> Log.e(TAG, "Error: " + error.getMessage())) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                // The stored TOKEN_ID value is sent as the Authorization header, or an empty
                // string when none is stored.
                headers.put("Authorization", SharedPreferenceUtils.getInstance(EnquiryActivity.this).getStringValue("TOKEN_ID", ""));
                return headers;
            }

        };
        // With caching off, Volley does not keep this response in its cache; the request is queued
        // under the tagGetIntrestedBuyers tag.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tagGetIntrestedBuyers);
    }

    /**
     * Appends one Buyer for each element of jsonArray to buyersList, which must already exist. Any
     * absent or null field stays an empty string. A JSONException stops the loop and keeps the
     * buyers added so far.
     */
    private void parseBuyersJsonArray(JSONArray jsonArray) {
        try {
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject buyersObject = jsonArray.getJSONObject(i);

                String usedTractorId = "", enquiryDate = "", name = "", email = "", mobile = "";
                if (!buyersObject.isNull("used_tractor_id") && buyersObject.has("used_tractor_id")) {
                    usedTractorId = buyersObject.getString("used_tractor_id");
                }
                if (!buyersObject.isNull("user") && buyersObject.has("user")) {
                    JSONObject userObject = buyersObject.getJSONObject("user");
                    // The name is set only when first_name and last_name are both present, joined
                    // by one space; with only one of them the name stays empty.
                    if (!userObject.isNull("first_name") && userObject.has("first_name")) {
                        if (!userObject.isNull("last_name") && userObject.has("last_name")) {
                            name = userObject.getString("first_name").concat(" " + userObject.getString("last_name"));
                        }
                    }
                    if (!userObject.isNull("email") && userObject.has("email")) {
                        email = userObject.getString("email");
                    }
                    if (!userObject.isNull("mobile") && userObject.has("mobile")) {
                        mobile = userObject.getString("mobile");
                    }
                }
                if (!buyersObject.isNull("created_at") && buyersObject.has("created_at")) {

                    try {
                        // created_at is read with the yyyy-MM-dd hh:mm:ss pattern and rewritten as
                        // dd-MM-yyyy. If parsing fails the date stays empty and the buyer is still
                        // added.
                        DateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                        DateFormat dateFormatOut = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                        String date = buyersObject.getString("created_at");
                        Date date1 = dateFormatIn.parse(date);
                        enquiryDate = dateFormatOut.format(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                buyersList.add(new Buyer(usedTractorId, name, email, mobile, enquiryDate));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initAdapter() {
    }
}
