/*
 * Shows safety tips. onCreate binds the tip text view with ButterKnife, sets up the toolbar and
 * GETs the tips from AppConfig.URL; the "description" inside the response's "data" object is
 * rendered as HTML into tvTips. A progress layout is visible while the request runs and hidden on
 * success or failure, and onDestroy cancels the request by its GET_TIPS tag.
 */
package com.beldatro.usedTractor;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyTipsActivity extends AppCompatActivity {
    /**
     * Tag used both to queue the request and to cancel it in onDestroy.
     */
    private static final String GET_TIPS = "gettips";
    private LinearLayout llProgress;

    @BindView(R.id.tv_tips)
    TextView tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_tips);
        // Binding must come before getTips, because the response writes into tvTips.
        ButterKnife.bind(this);
        initToolbar();
        // Looked up before getTips, which makes it visible immediately.
        llProgress = findViewById(R.id.llProgress);
        getTips();
    }

    private void getTips() {
        llProgress.setVisibility(View.VISIBLE);
        String url = AppConfig.URL + "v22/get-safety-tips/hi";

        JsonObjectRequest tipsRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        llProgress.setVisibility(View.GONE);
                        try {
                            // A missing "data" or "description" throws a JSONException, which is
                            // printed and leaves the text empty; the loader is already hidden.
                            JSONObject dataObj = response.getJSONObject("data");
                            tvTips.setText(Html.fromHtml(dataObj.getString("description")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only hide the loader; no message is shown.
                llProgress.setVisibility(View.GONE);
            }
        });

        tipsRequest.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(tipsRequest, GET_TIPS);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon acts as back through onBackPressed.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setTitleTextColor(getResources().getColor(R.color.navy_blue));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setTitle(getString(R.string.safety_tips));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppController.getInstance().getRequestQueue() != null) {
            // Cancels the pending request so its callback does not touch views after the activity
            // is destroyed; a reply that arrives while it is stopped is still shown on return.
            AppController.getInstance().cancelPendingRequests(GET_TIPS);
        }
    }
}
