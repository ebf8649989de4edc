/*
 * Fetches the cities of the State passed in the "state" extra with a Volley GET, shows them in a
 * searchable list, and returns the tapped City as an activity result. There is no local store: the
 * parsed response goes straight into the adapter and is also kept in cities. findViewById must run
 * before initToolbar and initView, because both use the fields it fills. The request is tagged, so
 * onDestroy can cancel it.
 */
package com.beldatro.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.common.adapter.CitySelectionAdapter;
import com.beldatro.model.City;
import com.beldatro.model.CityResp;
import com.beldatro.model.State;

import org.json.JSONObject;

public class CitySelectionActivity extends BaseActivity {
    /**
     * Key of the result extra that carries the tapped City.
     */
    public static final String SELECTED_CITY = "selectedState";
    public static final int CITY_SELECTION_REQ = 58;
    /**
     * Volley tag for the city request, shared with the cancel call in onDestroy.
     */
    private static final String GET_ALL_CITIES = "getAllState";
    private View vParent;
    private LinearLayout llProgress;
    private EditText edSearch;
    private RecyclerView mRecyclerView;
    private CitySelectionAdapter mAdapter;
    /**
     * Last parsed response; set only in the success callback.
     */
    private CityResp cities;
    /**
     * State from the intent, or null when the caller passed none.
     */
    private State selectedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_selection);
        findViewById();
        initToolbar();
        initView();
        // Without a State no request is sent and the list stays empty with no message; only a
        // missing connection is reported, through noInternetConnection.
        selectedState = getIntent().getParcelableExtra("state");
        if (Utils.isConnectionAvailable(this)) {
            if (selectedState != null) {
                getCities(selectedState);
            }
        } else {
            noInternetConnection(vParent);
        }
    }

    private void getCities(State state) {
        // The progress view stays visible until one of the two callbacks hides it.
        llProgress.setVisibility(View.VISIBLE);
        try {
            // Example: for a State whose id is 7, the URL is AppConfig.URL_COMMON +
            // "state/city/7".
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    AppConfig.URL_COMMON + "state/city/" + state.getId(),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                cities = new Gson().fromJson(response.toString(), CityResp.class);
                                // When the response flags an error, the list is left untouched;
                                // the progress view is still hidden below.
                                if (!cities.isError()) {
                                    mAdapter.setData(cities.getCity());
                                    // The watcher is attached only after a good response, so
                                    // filtering always runs over loaded cities.
                                    edSearch.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            mAdapter.getFilter().filter(s.toString());
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A parse failure is only logged, and control still reaches the
                                // line that hides the progress view.
                                e.printStackTrace();
                            }
                            // Runs after both the success and the failure path of parsing.
                            llProgress.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(CitySelectionActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    llProgress.setVisibility(View.GONE);
                }
            });
            // Caching is off, so each visit fetches fresh cities.
            request.setShouldCache(false);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, GET_ALL_CITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes no arguments, so it overloads Activity.findViewById(int) and does not hide it; the
     * calls inside resolve to the framework method.
     */
    private void findViewById() {
        vParent = findViewById(R.id.parent);
        llProgress = findViewById(R.id.llProgress);
        edSearch = findViewById(R.id.edSearch);
        mRecyclerView = findViewById(R.id.mRecyclerView);
    }

    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbar.setTitle(getString(R.string.select_city));
    }

    private void initView() {
        mAdapter = new CitySelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // A tap returns the City under SELECTED_CITY with RESULT_OK and closes the screen.
        mAdapter.setOnClickListener(new CitySelectionAdapter.OnClickListener() {
            @Override
            public void onClick(City city) {
                Intent intent = new Intent();
                intent.putExtra(SELECTED_CITY, city);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppController.getInstance().getRequestQueue() != null) {
            // Cancelling by tag stops callbacks from touching views after the screen is gone; a
            // screen that only stops and comes back still gets its cities.
            AppController.getInstance().cancelPendingRequests(GET_ALL_CITIES);
        }
    }
}
