/*
 * A picker for implement types: the list comes from the local TypeRepository, which is injected
 * before the activity is created. onCreate observes the repository's types and feeds every
 * emission to the adapter. When online, it also sends an authorised GET to "implement/type". On
 * success, that request writes the "implement_types" array and the brand-type links from the same
 * response into the repository. Search filters the shown list, and a tap returns the chosen Type
 * under SELECTED_TYPE.
 */
package com.beldatro.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.common.adapter.TypeSelectionAdapter;
import com.beldatro.model.BrandTypeMasterResp;
import com.beldatro.model.Type;
import com.beldatro.room.repository.TypeRepository;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;

/**
 * Lists the implement types kept in the local repository and returns the tapped Type under
 * SELECTED_TYPE. When online, "implement/type" refreshes the types and their brand links.
 */
public class TypeSelectionActivity extends BaseActivity {
    public static final String SELECTED_TYPE = "selectedType";
    private static final String TAG = "TypeSelectionActivity";
    private static final String GET_TYPES = "getTypes";
    private View vParent;
    private LinearLayout llProgress;
    private EditText edSearch;
    private RecyclerView mRecyclerView;
    private TypeSelectionAdapter mAdapter;
    /**
     * Package-private rather than private so that TypeSelectionActivity_MembersInjector, in the
     * same package, can assign it.
     */
    @Inject
    TypeRepository typeRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) this.getApplicationContext()).getAppComponent().inject(this);
        // typeRepository is injected just above, before super.onCreate, so it is already set when
        // the observer below is registered.
        super.onCreate(savedInstanceState);
        // Reuses the state picker's layout, so the same view ids (parent, llProgress, edSearch,
        // mRecyclerView) are looked up.
        setContentView(R.layout.activity_state_selection);
        findViewById();
        initToolbar();
        initView();
        // The list reaches the screen only through the repository; the request below just fills it.
        typeRepository.getTypes().observe(this, types -> {
            // An empty emission leaves the progress bar as it is; the bar is hidden only once rows
            // exist or the request finishes.
            if (types != null && !types.isEmpty()) {
                llProgress.setVisibility(View.GONE);
            }
            mAdapter.setData(types);
        });
        if (Utils.isConnectionAvailable(this)) {
            getTypes();
        } else {
            noInternetConnection(vParent);
        }
    }

    private void getTypes() {
        llProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "implement/type", null,
                response -> {
                    // Hidden first, before any parsing, so a parse failure cannot leave the bar
                    // showing.
                    llProgress.setVisibility(View.GONE);
                    try {
                        // When "error" is true, nothing is written and no message is shown; the
                        // screen keeps whatever the repository already holds.
                        if (!response.getBoolean("error")) {
                            // optJSONArray gives null when the key is missing or is not an array,
                            // so that case skips the insert instead of throwing.
                            JSONArray typeArray = response.optJSONArray("implement_types");
                            if (typeArray != null) {
                                List<Type> types = new Gson().fromJson(typeArray.toString(),
                                        new TypeToken<List<Type>>() {
                                        }.getType());
                                typeRepository.insertAllType(types);
                            }
                            // The brand links come under "type".
                            BrandTypeMasterResp links = new Gson().fromJson(response.toString(), BrandTypeMasterResp.class);
                            // Null when the response has no "type" field; in that case only the
                            // types above are stored.
                            if (links.getTypes() != null) {
                                typeRepository.insertAllBrandTypeMaster(links.getTypes());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // Failures are only logged; the user sees the stored list, or nothing if the
            // repository is empty.
            Log.e(TAG, "response Error: " + error.getMessage());
            llProgress.setVisibility(View.GONE);
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                // The stored TOKEN_ID is sent as the Authorization value exactly as saved, with
                // nothing added in front of it.
                headers.put("Authorization", SharedPreferenceUtils.getInstance(TypeSelectionActivity.this).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        // Stops Volley from serving a cached copy, so every visit asks the server again.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, GET_TYPES);
    }

    private void findViewById() {
        vParent = findViewById(R.id.parent);
        llProgress = findViewById(R.id.llProgress);
        edSearch = findViewById(R.id.edSearch);
        mRecyclerView = findViewById(R.id.mRecyclerView);
    }

    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, so the activity label does not replace it.
        mToolbar.setTitle(getString(R.string.used_select_implement_type));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initView() {
        mAdapter = new TypeSelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new TypeSelectionAdapter.OnClickListener() {
            @Override
            public void onClick(Type type) {
                Intent intent = new Intent();
                intent.putExtra(SELECTED_TYPE, type);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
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

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppController.getInstance().getRequestQueue() != null) {
            // Cancels by the GET_TYPES tag, so a response that arrives after the screen closes is
            // not delivered.
            AppController.getInstance().cancelPendingRequests(GET_TYPES);
        }
    }
}
