/*
 * Shows a searchable list of brands of one kind (new tractor, old tractor or implement) and
 * returns the tapped brand to the caller as an activity result. onPostCreate picks the kind from
 * the intent and observes the matching brand list from a Room-backed repository. When a connection
 * exists, onCreate sends a Volley GET whose parsed brands are written into that repository, so the
 * screen updates through the same observer. Text typed in the search field filters the adapter.
 * The request and onDestroy share one tag, so a pending fetch can be cancelled.
 */
package com.beldatro.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.beldatro.common.adapter.BrandSelectionAdapter;
import com.beldatro.model.Brand;
import com.beldatro.model.BrandResp;
import com.beldatro.room.repository.BrandRepository;
import com.beldatro.util.SharedPreferenceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class BrandSelectionActivity extends BaseActivity {
    /**
     * Intent extra key for one of the BrandType values; onPostCreate reads it and falls back to
     * OLD_TRACTOR when the key is absent.
     */
    public static final String BRAND_TYPE = "type";
    public static final int BRAND_SELECTION_REQ = 74;
    public static final int NEW_TRACTOR = 1;
    public static final int OLD_TRACTOR = 2;
    public static final int IMPLEMENT = 3;

    private static final String TAG = "BrandSelectionActivity";
    /**
     * Result extra key for the chosen Brand. It has the same value as
     * ModelSelectionActivity.SELECTED_BRAND, so a result intent from this screen holds the brand
     * under the key that screen reads.
     */
    public static final String SELECTED_BRAND = "selectedBrand";
    /**
     * Volley tag for the brands request; onDestroy cancels by this same tag.
     */
    private static final String GET_ALL_BRANDS = "getBrands";
    public static final int BRAND_SELECTION_IMPLEMENT = 75;
    @BindView(R.id.parent)
    View vParent;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.edSearch)
    EditText edSearch;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Created in initView before any data arrives; setDataToAdapter later replaces its contents.
     */
    private BrandSelectionAdapter mAdapter;
    @Inject
    BrandRepository brandRepository;



    /**
     * Source-retained IntDef lets lint check that an int used as a brand type is one of the three
     * constants; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NEW_TRACTOR, OLD_TRACTOR, IMPLEMENT})
    public @interface BrandType {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) this.getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_selection);
        // Binds the @BindView fields from the inflated layout, so it must follow setContentView
        // and precede initView, which uses mRecyclerView.
        ButterKnife.bind(this);
        initToolbar();
        initView();
        // With no connection no fetch is sent, and the list shows only the brands the repository
        // already holds.
        if (Utils.isConnectionAvailable(this)) {
            getBrands();
        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The progress view stays visible until the first list reaches setDataToAdapter.
        llProgress.setVisibility(View.VISIBLE);
        // getExtras() must not be null. Example: with no "type" key, type is 2, so OLD_TRACTOR
        // brands are observed. A value outside 1 to 3 matches no case, so nothing is observed and
        // the progress view stays up.
        int type = getIntent().getExtras().getInt(BRAND_TYPE, BrandSelectionActivity.OLD_TRACTOR);
        switch (type) {
            case NEW_TRACTOR:
                // The observer is tied to this activity's lifecycle and is registered once; Room
                // reloads the list when the screen starts again after a change.
                brandRepository.getNewTractorBrands().observe(this, new Observer<List<Brand>>() {
                    @Override
                    public void onChanged(List<Brand> brands) {
                        setDataToAdapter(brands);
                    }
                });
                break;

            case OLD_TRACTOR:
                brandRepository.getOldTractorBrands().observe(this, new Observer<List<Brand>>() {
                    @Override
                    public void onChanged(List<Brand> brands) {
                        setDataToAdapter(brands);
                    }
                });
                break;
            case IMPLEMENT:
                brandRepository.getImplementBrands().observe(this, new Observer<List<Brand>>() {
                    @Override
                    public void onChanged(List<Brand> brands) {
                        setDataToAdapter(brands);
                    }
                });
                break;

        }
    }

    /**
     * Runs on every emission from the observed LiveData. It hides the progress view, hands the
     * full list to the adapter, and wires the search field to the adapter's filter.
     */
    private void setDataToAdapter(List<Brand> brands) {
        llProgress.setVisibility(View.GONE);
        mAdapter.setData(brands);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text, not only the changed part, is passed as the filter
                // query.
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void getBrands() {
        try {
            // The GET has no request body; success goes to responseBrands and failure to
            // errorHandler.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "brands", null,
                    this.<JSONObject>responseBrands(),
                    this.errorHandler());
            // Caching is off, so each time the screen opens the server is asked again instead of a
            // stored response being reused.
            request.setShouldCache(false);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, GET_ALL_BRANDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Response.ErrorListener errorHandler() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Only a toast is shown; the list keeps whatever the repository already supplied.
                Toast.makeText(BrandSelectionActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<JSONObject> responseBrands() {
        return response -> {
            // The response reaches the screen only through the repository: the inserted brands
            // flow back via the LiveData observed in onPostCreate.
            BrandResp item = new Gson().fromJson(response.toString(), BrandResp.class);
            brandRepository.insertAll(item.getBrand());
            // Saves the brand base URL under the preference key "brandBaseURL";
            // item.getBrandBaseUrl() must be non-null here.
            SharedPreferenceUtils.getInstance(this).setValue("brandBaseURL", item.getBrandBaseUrl().getBrandBaseUrl());
        };
    }


    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Back goes through onBackPressed without setResult, so the caller receives
        // RESULT_CANCELED and no brand.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbar.setTitle(getString(R.string.brand));
    }


    private void initView() {
        mAdapter = new BrandSelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // A tap returns the Brand under SELECTED_BRAND with RESULT_OK and closes the screen.
        mAdapter.setOnClickListener(new BrandSelectionAdapter.OnClickListener() {
            @Override
            public void onClick(Brand item) {
                Intent intent = new Intent();
                intent.putExtra(SELECTED_BRAND, item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Clears any margins on the list; the cast needs the list's parent to supply
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mRecyclerView.setLayoutParams(params);
    }


    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks that the queue exists before cancelling by tag.
        if (AppController.getInstance().getRequestQueue() != null) {
            // Cancels by tag so a response that arrives after the screen is gone is never
            // delivered.
            AppController.getInstance().cancelPendingRequests(GET_ALL_BRANDS);
        }
    }
}
