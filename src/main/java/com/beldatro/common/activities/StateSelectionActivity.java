/*
 * A picker screen that fetches every state from the server and shows them in a searchable list.
 * onCreate builds the views, then sends a single GET request when a connection is available. On
 * success, the "data" array is turned into State objects and handed to the adapter. The search
 * field narrows that list, and a tap returns the chosen State to the caller and closes the screen.
 * The request carries a tag, and onDestroy uses that tag to cancel it.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.common.adapter.StateSelectionAdapter;
import com.beldatro.model.State;

import java.util.List;

import org.json.JSONArray;

/**
 * Loads all states and returns the tapped State under SELECTED_STATE.
 */
public class StateSelectionActivity extends BaseActivity {
    /**
     * Key under which the caller reads the chosen State from the result Intent; putExtra accepts a
     * State here only because State is Parcelable or Serializable.
     */
    public static final String SELECTED_STATE = "selectedState";
    /**
     * Volley tag for the state request; onDestroy cancels by this same tag.
     */
    private static final String GET_ALL_STATES = "getAllState";
    private View vParent;
    private LinearLayout llProgress;
    private EditText edSearch;
    private RecyclerView mRecyclerView;
    private StateSelectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_selection);
        // Runs before initView and getStates, which use the views found here.
        findViewById();
        initToolbar();
        // Must come before getStates, because the response callback calls mAdapter.setData and
        // mAdapter is created in initView.
        initView();
        if (Utils.isConnectionAvailable(this)) {
            getStates();
        } else {
            noInternetConnection(vParent);
        }
    }

    /**
     * The progress bar is shown here and hidden in both the success and error callbacks.
     */
    private void getStates() {
        llProgress.setVisibility(View.VISIBLE);
        // Volley delivers both callbacks on the main thread, so they can touch views and show
        // toasts directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL_COMMON + "state", null,
                response -> {
                    try {
                        // If "error" or "data" is missing, a JSONException is raised, and the
                        // catch below swallows it, leaving the list empty.
                        if (!response.getBoolean("error")) {
                            List<State> states = new Gson().fromJson(response.getJSONArray("data").toString(),
                                    new TypeToken<List<State>>() {
                                    }.getType());
                            mAdapter.setData(states);
                        } else {
                            // When the server reports an error, "message" is read as an array;
                            // each entry becomes its own long toast, so two messages show two
                            // toasts one after the other.
                            JSONArray message = response.getJSONArray("message");
                            for (int i = 0; i < message.length(); i++) {
                                Toast.makeText(this, message.getString(i), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sits outside the try, so the progress bar is hidden even when parsing fails.
                    llProgress.setVisibility(View.GONE);
                }, error -> {
            // Network or HTTP failure; only a generic toast is shown, and the list stays empty.
            Toast.makeText(StateSelectionActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            llProgress.setVisibility(View.GONE);
        });
        // Each time the screen opens it fetches fresh data instead of reusing Volley's cached
        // response.
        request.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(request, GET_ALL_STATES);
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
        mToolbar.setTitle(getString(R.string.used_select_state));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initView() {
        mAdapter = new StateSelectionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new StateSelectionAdapter.OnClickListener() {
            @Override
            public void onClick(State state) {
                Intent intent = new Intent();
                intent.putExtra(SELECTED_STATE, state);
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
            // Cancelling the tagged request means its callbacks are not delivered to an activity
            // that has already been destroyed.
            AppController.getInstance().cancelPendingRequests(GET_ALL_STATES);
        }
    }
}
