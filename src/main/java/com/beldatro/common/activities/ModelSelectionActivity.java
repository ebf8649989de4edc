/*
 * Lists the models of the Brand passed under SELECTED_BRAND, filters them by the text typed in the
 * search field, and returns the tapped Model as an activity result. Models are read from a
 * Room-backed repository by brand id. When a connection exists, onCreate sends a Volley GET with
 * an Authorization header and inserts the returned models into that repository, so they reach the
 * screen through the observer set in onPostCreate. The request is tagged, so onDestroy can cancel
 * it.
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

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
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
import com.beldatro.common.adapter.ModelSelectionAdapter;
import com.beldatro.model.Brand;
import com.beldatro.model.Model;
import com.beldatro.model.ModelResp;
import com.beldatro.room.repository.ModelRepository;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class ModelSelectionActivity extends BaseActivity {
    /**
     * Result extra key for the chosen Model.
     */
    public static final String SELECTED_MODEL = "selectedModel";
    public static final int MODEL_SELECTION_REQ = 44;
    /**
     * Same value as BrandSelectionActivity.SELECTED_BRAND, so that screen's result intent carries
     * the brand under the key read here.
     */
    public static final String SELECTED_BRAND = "selectedBrand";
    private static final String TAG = "ModelSelectionActivity";
    /**
     * Volley tag for the models request, shared with the cancel call in onDestroy.
     */
    private static final String GET_MODELS = "getModels";
    @BindView(R.id.parent)
    View vParent;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.edSearch)
    EditText edSearch;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private ModelSelectionAdapter mAdapter;
    @Inject
    ModelRepository modelRepository;
    /**
     * Brand from the intent; its id selects both the rows observed and the URL fetched.
     */
    private Brand brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) this.getApplicationContext()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_selection);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // Extras must be present, and they must hold a Brand, or brand.getId() throws in
        // onPostCreate and getModels.
        brand = bundle.getParcelable(SELECTED_BRAND);
        initToolbar();
        initView();
        // With no connection no fetch is sent, and only the models already stored for this brand
        // appear.
        if (Utils.isConnectionAvailable(this)) {
            getModels();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The progress view stays visible until the first list arrives in setDataToAdapter.
        llProgress.setVisibility(View.VISIBLE);
        // Observes only the models of this brand id, once per screen; the network result arrives
        // through this same LiveData after insertAll.
        modelRepository.getModels(brand.getId()).observe(this, new Observer<List<Model>>() {
            @Override
            public void onChanged(List<Model> models) {
                setDataToAdapter(models);
            }
        });
    }

    /**
     * Runs on every emission for this brand id. It hides the progress view, replaces the adapter
     * data, and wires the search text to the adapter's filter.
     */
    private void setDataToAdapter(List<Model> models) {
        llProgress.setVisibility(View.GONE);
        mAdapter.setData(models);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full current text is passed as the query on every edit.
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void getModels() {
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    AppConfig.URL + "new-tractor/brand/model/" + brand.getId(), null,
                    this.<JSONObject>responseModels(),
                    this.errorHandler()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(ModelSelectionActivity.this).
                            getStringValue("TOKEN_ID", ""));
                    return headers;
                }
            };
            // Caching is off, so each visit asks the server again.
            request.setShouldCache(false);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request, GET_MODELS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Response.ErrorListener errorHandler() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress view is not touched here; it clears only when the observer delivers
                // a list.
                Toast.makeText(ModelSelectionActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<JSONObject> responseModels() {
        return response -> {
            ModelResp item = new Gson().fromJson(response.toString(), ModelResp.class);
            // A null inner list skips the insert and leaves the stored models as they are;
            // item.getData() itself must be non-null.
            if (item.getData().getData() != null) {
                // The insert makes the LiveData observed in onPostCreate emit the updated list for
                // this brand.
                modelRepository.insertAll(item.getData().getData());
            }
        };
    }


    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbar.setTitle(getString(R.string.model));
    }


    private void initView() {
        mAdapter = new ModelSelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // A tap returns the Model under SELECTED_MODEL with RESULT_OK and closes the screen.
        mAdapter.setOnClickListener(new ModelSelectionAdapter.OnClickListener() {
            @Override
            public void onClick(Model model) {
                Intent intent = new Intent();
                intent.putExtra(SELECTED_MODEL, model);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Clears any margins on the list; the cast needs the parent to supply MarginLayoutParams.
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
        // Cancels by tag, so a models response that arrives after the screen is gone is not
        // delivered.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(GET_MODELS);
        }
    }
}
