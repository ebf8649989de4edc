/*
 * Shows a dashboard of tractor counts in four text views and a pie chart of three of those counts,
 * and links to filtered list screens. onCreate caches the host activity and analytics tracker, and
 * onCreateView binds the views and wires the tap handlers. If a connection is available,
 * onCreateView then calls getCount. getCount sends an authorised Volley GET whose response fills
 * the counts and then calls getChart, which styles the chart and calls setData to build the
 * slices. While a request is in flight, spinners replace the counts, and onPause cancels the
 * request by its tag.
 */
package com.beldatro.dashboard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.BaseFragment;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.Dashboard;
import com.beldatro.model.DashboardResp;
import com.beldatro.rent.MyRentTrList;
import com.beldatro.usedTractor.UsedTractorsList;
import com.beldatro.user.UserSessionManager;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Home extends BaseFragment {
    private static final String TAG = Home.class.getSimpleName();
    private RippleView rvUploadedTractor, rvSoldTractor, rvInStock;
    private RippleView rvUploadedRent;
    private PieChart mChart;
    /**
     * Cached in onCreate and used by every callback below; it is cast to MainActivity and its
     * application to AppController, so the host must be those types.
     */
    private FragmentActivity activity;
    private ProgressBar proInStock, proUploadedCount, proSoldCount,proOthersRentTr;
    private UserSessionManager session;
    private Tracker mTracker;
    /**
     * Volley tag attached when queuing the dashboard request, letting onPause cancel exactly that
     * request.
     */
    private static final String TAG_GET_DASH_REQ = "getDashCount";
    /**
     * Loaded in getChart before setData reads it as the slice value typeface.
     */
    private Typeface typeface;
    private TextView tvUploadedCount, tvSoldCount, tvInStock, tvRentTr;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = new UserSessionManager(getContext());
        AppController application = (AppController) activity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Setting screen name: " + TAG);
        // A screen view is reported on every resume, named by the class's simple name.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ((MainActivity) activity).hideSoftKeyboard();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard, container, false);
        // Must run before the listeners below are attached, because every view field stays null
        // until it is bound here.
        findViewById(view);
        rvUploadedTractor.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The three count tiles open the same UsedTractorsList, passing "all", "sold" or
                // "pending" as its filter.
                callListFragment("all");
            }
        });

        rvSoldTractor.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                callListFragment("sold");
            }
        });

        rvInStock.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                callListFragment("pending");
            }
        });
        rvUploadedRent.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Like callListFragment, this replaces the fragment in the activity's
                // containerView and adds the swap to the back stack, so Back returns here.
                getFragmentManager().beginTransaction()
                        .replace(activity.findViewById(R.id.containerView).getId(), MyRentTrList.newInstance())
                        .addToBackStack(TAG).commit();
            }
        });


        // The request is only sent when connected; otherwise MainActivity handles the offline case
        // and the views keep their layout defaults.
        if (Utils.isConnectionAvailable(activity)) {
            getCount();

        } else {
            ((MainActivity) activity).noInternetConnection();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The toolbar is reached through the cached activity, so it must exist once the activity
        // is created.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) activity).toolbar.setTitle(getString(R.string.app_name));
    }

    /**
     * Binds every view field from the inflated dashboard layout; the spinner and text view pairs
     * must match, since getCount toggles them together.
     */
    private void findViewById(View view) {
        rvUploadedRent = view.findViewById(R.id.rvUploadRent);
        rvUploadedTractor = view.findViewById(R.id.rvUploadedTractor);
        rvSoldTractor = view.findViewById(R.id.rvSoldTractor);
        rvInStock = view.findViewById(R.id.rvInStock);
        proInStock = view.findViewById(R.id.PrInStock);
        proUploadedCount = view.findViewById(R.id.PrUploadedCount);
        proSoldCount = view.findViewById(R.id.PrSoldCount);
        proOthersRentTr = view.findViewById(R.id.PrOthersRentTr);
        tvUploadedCount = view.findViewById(R.id.tvUploadedCount);
        tvSoldCount = view.findViewById(R.id.tvSoldCount);
        tvInStock = view.findViewById(R.id.tvInStock);
        tvRentTr = view.findViewById(R.id.tvRentTr);
        mChart = view.findViewById(R.id.chart1);

    }


    /**
     * Hides the four counts behind spinners, then queues the request; both the response and error
     * listeners swap them back, so the views never stay hidden after a reply or failure.
     */
    private void getCount() {
        try {
            proInStock.setVisibility(View.VISIBLE);
            proUploadedCount.setVisibility(View.VISIBLE);
            proSoldCount.setVisibility(View.VISIBLE);
            proOthersRentTr.setVisibility(View.VISIBLE);
            tvInStock.setVisibility(View.GONE);
            tvUploadedCount.setVisibility(View.GONE);
            tvSoldCount.setVisibility(View.GONE);
            tvRentTr.setVisibility(View.GONE);

            // The null body makes this a plain GET; the reply is delivered as a JSONObject on the
            // main thread, so the listeners may touch views directly.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, AppConfig.URL + "user/dashboard", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "state Response: " + response.toString());
                            proInStock.setVisibility(View.GONE);
                            proUploadedCount.setVisibility(View.GONE);
                            proSoldCount.setVisibility(View.GONE);
                            proOthersRentTr.setVisibility(View.GONE);
                            tvInStock.setVisibility(View.VISIBLE);
                            tvUploadedCount.setVisibility(View.VISIBLE);
                            tvSoldCount.setVisibility(View.VISIBLE);
                            tvRentTr.setVisibility(View.VISIBLE);


                            try {
                                Gson gson = new Gson();
                                // Gson re-parses the JSON text into the model. Any exception here
                                // or in charting is only logged, and the counts stay visible with
                                // whatever they showed before. Such exceptions include a missing
                                // dashboard, an empty message list, or a count that
                                // Integer.parseInt rejects.
                                DashboardResp resp = gson.fromJson(response.toString(), DashboardResp.class);
                                if (!resp.isError()) {
                                    Dashboard dashboard = resp.getDashboard();
                                    // The four counts are only written when the uploaded count is
                                    // present, but the chart is still built below from the same
                                    // fields.
                                    if (dashboard.getOldTr() != null) {
                                        tvInStock.setText(dashboard.getStockOldTr());
                                        tvUploadedCount.setText(dashboard.getOldTr());
                                        tvSoldCount.setText(dashboard.getSoldOldTr());
                                        tvRentTr.setText(dashboard.getRentTr());
                                    }
                                    getChart(dashboard);

                                } else {
                                    // Only the first server message is shown.
                                    Toast.makeText(activity, resp.getMsg().get(0), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure the spinners are swapped back too, and the
                    // text views keep their layout defaults.
                    proInStock.setVisibility(View.GONE);
                    proUploadedCount.setVisibility(View.GONE);
                    proSoldCount.setVisibility(View.GONE);
                    proOthersRentTr.setVisibility(View.GONE);
                    tvInStock.setVisibility(View.VISIBLE);
                    tvUploadedCount.setVisibility(View.VISIBLE);
                    tvSoldCount.setVisibility(View.VISIBLE);
                    tvRentTr.setVisibility(View.VISIBLE);
                    Log.e(TAG, "getCount Error: " + error.getMessage());
                    Toast.makeText(activity, "please Check Net Connection", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The Authorization header carries the saved "TOKEN_ID" value as stored, or an
                    // empty string when none is saved.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(activity).getStringValue("TOKEN_ID", ""));
                    return headers;
                }
            };
            // Disables Volley's response cache so each visit fetches fresh counts from the server.
            jsonObjReq.setShouldCache(false);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, TAG_GET_DASH_REQ);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every styling call precedes setData, which ends with invalidate, so the first redraw already
     * shows the full configuration.
     */
    private void getChart(Dashboard dashboard) {
        mChart.setUsePercentValues(true);
        // Extra padding around the pie, given left, top, right, bottom.
        mChart.setExtraOffsets(5, 10, 5, 5);

        // A coefficient this close to 1 makes a flung chart keep spinning for a long time before
        // it stops.
        mChart.setDragDecelerationFrictionCoef(0.95f);

        typeface = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

        mChart.setCenterTextTypeface(Typeface.createFromAsset(activity.getAssets(), "OpenSans-Light.ttf"));

        mChart.setCenterText(generateCenterSpannableText());

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(56f);
        mChart.setTransparentCircleRadius(50f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        // A tap highlights a slice, and selectionShift in setData pushes that slice outward by 5.
        mChart.setHighlightPerTapEnabled(true);

        // add a selection listener
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
                Log.i("PieChart", "nothing selected");
            }
        });

        setData(2, 100f, dashboard);


        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Replaces whatever fragment fills the activity's containerView with a new list carrying the
     * filter in its "filter" argument. The swap goes on the back stack under TAG, so Back returns
     * to the dashboard.
     */
    private void callListFragment(String param) {
        UsedTractorsList usedTractorsList = new UsedTractorsList();
        Bundle args = new Bundle();
        args.putString("filter", param);
        usedTractorsList.setArguments(args);
        getFragmentManager().beginTransaction()
                .replace(activity.findViewById(R.id.containerView).getId(), usedTractorsList)
                .addToBackStack(TAG).commit();

    }

    /**
     * Builds three slices from the dashboard's count strings. Because setUsePercentValues is on
     * and PercentFormatter is set, each label shows that slice's share of the three-value sum. For
     * example, uploaded 10, sold 4 and in stock 6 give a total of 20, so the labels read 50%, 20%
     * and 30%.
     */
    private void setData(int count, float range, Dashboard dashboard) {


        ArrayList<PieEntry> entries = new ArrayList<>();


        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.
        entries.add(new PieEntry(Integer.parseInt(dashboard.getOldTr()), "Uploaded"));
        entries.add(new PieEntry(Integer.parseInt(dashboard.getSoldOldTr()), "Sold"));
        entries.add(new PieEntry(Integer.parseInt(dashboard.getStockOldTr()), "In Stock"));

        PieDataSet dataSet = new PieDataSet(entries, "Old Tractors");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // Colors are applied to the slices in entry order, so the first goes to Uploaded, the
        // second to Sold and the third to In Stock.
        ArrayList<Integer> colors = new ArrayList<>();


        colors.add(Color.parseColor("#2196F3"));
        colors.add(Color.parseColor("#4CAF50"));
        colors.add(Color.parseColor("#F44336"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(typeface);
        mChart.setData(data);

        Description description = mChart.getDescription();
        // The chart's own description label is turned off, and the legend is disabled afterwards
        // in getChart.
        description.setEnabled(false);
        // undo all highlights
        mChart.highlightValues(null);


        // Clearing highlights drops any selection left over from earlier data; invalidate then
        // redraws with the new data set.
        mChart.invalidate();
    }

    private SpannableString generateCenterSpannableText() {

        // The span end of 12 is the full length of "Old\nTractors" (3 + 1 + 8), so both lines are
        // drawn at 2.7 times the base size.
        SpannableString s = new SpannableString("Old\nTractors");
        s.setSpan(new RelativeSizeSpan(2.7f), 0, 12, 0);

        return s;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancelling by tag stops a reply from reaching listeners that write to this fragment's
        // views after it has paused.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(TAG_GET_DASH_REQ);
        }
    }

}
