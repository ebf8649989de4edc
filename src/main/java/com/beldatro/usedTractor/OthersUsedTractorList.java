/*
 * Shows a paged list of used tractors fetched by POSTing a JSON filter to the "tractor/old/search"
 * endpoint, and lets the user open a tractor's details, its seller details or a filter screen.
 * onCreateView picks the filter, either the "filterValue" argument or a built-in default, builds
 * the views and, when a connection is available, calls getUsedTractorList for page 1. That
 * response creates the adapter and wires its click and load-more listeners. Load-more advances
 * curpageNo and calls getUsedTractorListPagination, which appends rows to the shared static
 * tractorsArray. Both requests share tag_List_req, so onDestroyView can cancel whichever is pending.
 */
package com.beldatro.usedTractor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.adapter.OthersUsedTractorListAdapter;
import com.beldatro.model.UsedTractor;
import com.beldatro.model.UsedTractors;
import com.beldatro.model.User;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class OthersUsedTractorList extends Fragment {

    /**
     * Used as the analytics screen name, the log tag, the back-stack name for the filter screen
     * and the "callFrom" extra sent to the details screen.
     */
    public static final String TAG = OthersUsedTractorList.class.getSimpleName();
    private FragmentActivity activity;
    private RecyclerView mRecyclerView;
    private OthersUsedTractorListAdapter mAdapter;
    /**
     * Holds every row loaded so far across pages; each first-page load replaces it with a new
     * list, and pagination appends to it. A null entry is added briefly as a placeholder while the
     * next page is awaited.
     */
    public static ArrayList<UsedTractor> tractorsArray;
    private ProgressDialog progressDialog;
    private Handler handler;
    private SharedPreferenceUtils pref;
    private Tracker mTracker;
    private FloatingActionButton mListFilter;
    /**
     * Filter JSON text; it is sent wrapped under a "filter" key and handed to the filter screen so
     * that screen starts from the current selection.
     */
    private String requesrJson;
    private FragmentManager mFragmentManager;
    private LinearLayout llProgress;
    private ImageView ivLoader;

    @Inject
    User user;

    /**
     * Last page number from the most recent response's "last_page"; pagination stops once
     * curpageNo exceeds it.
     */
    private int totPagesTrac;
    /**
     * Current page kept as text, so it is parsed with Integer.parseInt whenever it is used in a
     * URL or advanced.
     */
    private String curpageNo = "1";

    /**
     * Index of the last row opened; onResume refreshes only that row when the user comes back from
     * the details screen.
     */
    private int openedPosition = 0;
    /**
     * Tag under which both list requests are queued, so onDestroyView can cancel them together.
     */
    private String tag_List_req = "getNewTractorList";
    private String tag_fav_req = "favReq";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static OthersUsedTractorList newInstance(String filterValue) {
        // Stores the filter JSON under "filterValue", the key onCreateView reads back.
        OthersUsedTractorList fragment = new OthersUsedTractorList();
        Bundle args = new Bundle();
        args.putString("filterValue", filterValue);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created without arguments, so onCreateView falls back to the default filter.
     */
    public static OthersUsedTractorList newInstance() {
        return new OthersUsedTractorList();
    }

    /**
     * Injects the user field through the application's component before the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        ((AppController) context.getApplicationContext()).getAppComponent().inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // A failure here is printed and swallowed, which leaves mTracker null.
        try {
            AppController application = (AppController) activity.getApplication();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit named by TAG each time the fragment resumes.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // mAdapter stays null until the first page response arrives, so an early resume skips the
        // refresh.
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(openedPosition);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.recycle_list, container, false);
        Bundle bundle = getArguments();
        // Resets to page 1 each time the view is rebuilt, for example when returning from the
        // filter screen's back stack, so the list reloads from the start.
        curpageNo = "1";

        // Arguments carry a filter chosen elsewhere; without them the default has empty brand,
        // model, year, state and city lists and fixed price and driven ranges.
        if (bundle != null) {
            requesrJson = bundle.getString("filterValue");
        } else {
            requesrJson = "{\"brands\":[],\"models\":[],\"year\":[],\"price\":{\"min_price\":0,\"max_price\":1500000},\"state\":[],\"city\":[],\"driven\":{\"min_driven\":0,\"max_driven\":50000}}";
        }

        handler = new Handler();
        pref = new SharedPreferenceUtils(activity);
        mRecyclerView = contentView.findViewById(R.id.my_Recycler_view);
        llProgress = contentView.findViewById(R.id.llProgress);
        ivLoader = contentView.findViewById(R.id.ivLoader);
        Glide.with(activity).load(R.drawable.loader_white).into(ivLoader);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mListFilter = contentView.findViewById(R.id.filter_icon);
        mListFilter.setImageResource(R.drawable.ic_filter);

        // Opens the filter screen with the current filter under "filter". It replaces the content
        // of containerView and is added to the back stack under TAG, so going back restores this
        // list.
        mListFilter.setOnClickListener(view -> {
            Bundle filterArgs = new Bundle();
            filterArgs.putString("filter", requesrJson);
            mFragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            OthersUsedTractorListFilter filter = new OthersUsedTractorListFilter();
            filter.setArguments(filterArgs);
            FrameLayout containerView = activity.findViewById(R.id.containerView);
            fragmentTransaction.replace(containerView.getId(), filter).addToBackStack(TAG).commit();
        });

        // Without a connection, MainActivity shows its no-internet state and no request is made.
        if (Utils.isConnectionAvailable(activity)) {
            curpageNo = "1";
            getUsedTractorList();
        } else {
            ((MainActivity) activity).noInternetConnection();
        }

        return contentView;
    }

    /**
     * Sets the toolbar title; the cast means this fragment must be hosted by MainActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)activity).toolbar.setTitle(getString(R.string.old_tractors));
    }

    /**
     * Shows the loader and hides the filter button until a response arrives, then replaces the
     * whole list and adapter with page curpageNo of the results.
     */
    private void getUsedTractorList() {
        llProgress.setVisibility(View.VISIBLE);
        mListFilter.setVisibility(View.GONE);

        try {
            // requesrJson must be valid JSON; a parse failure is caught at the end, no request is
            // sent and the loader stays visible.
            JSONObject jsonObject = new JSONObject(requesrJson);
            JSONObject requestBody = new JSONObject();
            requestBody.put("filter", jsonObject);
            // With curpageNo "1" the URL is AppConfig.URL + "tractor/old/search?page=1", and the
            // body is {"filter": <filter JSON>}.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.URL + "tractor/old/search?page=" + Integer.parseInt(curpageNo),
                    requestBody, response -> {
                Log.d(TAG, "Response: " + response);
                // Restores the loader and button state before parsing, so they return even if
                // parsing later throws.
                llProgress.setVisibility(View.GONE);
                mListFilter.setVisibility(View.VISIBLE);
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    // "error" false means success; true only shows a generic toast and leaves the
                    // list as it was.
                    boolean isError = responseJson.getBoolean("error");
                    if (!isError) {
                        JSONObject dataObj = responseJson.getJSONObject("data");
                        JSONObject otherDetObj = responseJson.getJSONObject("others");
                        // The server's image path and brand logo base URL are stored in
                        // preferences, so later reads of these keys get the latest values.
                        pref.setUsedTractorImagePath(otherDetObj.getString("usedTractorImagePath"));
                        SharedPreferenceUtils.getInstance(activity).setValue("brandBaseURL", otherDetObj.getString("brandLogoPath"));


                        totPagesTrac = dataObj.getInt("last_page");


                        // Gson maps the "data" object onto UsedTractors, whose tractor list
                        // becomes the new contents of tractorsArray.
                        UsedTractors tractors = new Gson().fromJson(dataObj.toString(), UsedTractors.class);
                        tractorsArray = new ArrayList<>();
                        tractorsArray.clear();
                        tractorsArray.addAll(tractors.getTractors());
                        // A new adapter is made on every first-page load, so the listeners below
                        // are attached to that instance only.
                        mAdapter = new OthersUsedTractorListAdapter(activity, tractorsArray, mRecyclerView);
                        mRecyclerView.setAdapter(mAdapter);

                        mAdapter.setOnItemClickListener((position, view) -> {
                            try {
                                Log.e("UsedTractorsList", "onItemClick");
                                // Remembered so onResume can refresh this row after the details
                                // screen closes.
                                openedPosition = position;

                                Intent intent = new Intent(activity, UsedTractorDetails.class);
                                // position indexes tractorsArray, the same list the adapter shows;
                                // an exception from a bad index or a null placeholder is caught
                                // and printed.
                                intent.putExtra("tractorId", tractorsArray.get(position).getId());
                                intent.putExtra("position", position);
                                intent.putExtra("callFrom", TAG);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });


                        mAdapter.setOnSellerDetailsClickListener((position, view) -> {
                            try {
                                Intent intent = new Intent(activity, GetUsedTrSellerDetails.class);
                                intent.putExtra("tractorId", tractorsArray.get(position).getId());
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        mAdapter.setOnChatClickListener((position, view) -> {

                        });

                        // Appends a null placeholder at once, then after 2000 ms removes it and
                        // requests the next page.
                        mAdapter.setOnLoadMoreListener(() -> {
                            tractorsArray.add(null);
                            handler.postDelayed(() -> {


                                // A size of 1 means the list holds only the placeholder, so
                                // nothing is removed and no page is requested. With 10 rows plus
                                // the placeholder (size 11), index 10 is removed and reported as
                                // removed, and the page goes from "1" to "2", fetched only if 2 <=
                                // totPagesTrac.
                                if (tractorsArray != null && tractorsArray.size() != 1) {
                                    tractorsArray.remove(tractorsArray.size() - 1);
                                    mAdapter.notifyItemRemoved(tractorsArray.size());
                                    curpageNo = "" + (Integer.parseInt(curpageNo) + 1);
                                    if (Integer.parseInt(curpageNo) <= totPagesTrac) {
                                        getUsedTractorListPagination();
                                    }
                                }

                            }, 2000);
                        });
                    } else {
                        Toast.makeText(activity, "Oops something went wrong!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // Once the fragment is detached, getActivity is null and the toast and the loader
                // and button updates are skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    llProgress.setVisibility(View.GONE);
                    mListFilter.setVisibility(View.VISIBLE);
                }
            }) {
                // Sends JSON headers and the stored "TOKEN_ID" preference as Authorization, or an
                // empty string if none is stored.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(getContext()).getStringValue("TOKEN_ID", ""));
                    return headers;
                }
            };

            // Caching is off, so every page is fetched fresh.
            jsonObjReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_List_req);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as getUsedTractorList for the current curpageNo, but appends the
     * results to the existing list without a loader or a new adapter, and only logs failures.
     */
    private void getUsedTractorListPagination() {

        try {

            JSONObject jsonObject = new JSONObject(requesrJson);
            JSONObject requestBody = new JSONObject();
            requestBody.put("filter", jsonObject);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    AppConfig.URL + "tractor/old/search?page=" + Integer.parseInt(curpageNo),
                    requestBody, response -> {
                Log.d(TAG, "onResponse Response: " + response);
                try {
                    JSONObject responseJson = new JSONObject(response.toString());
                    boolean isError = responseJson.getBoolean("error");
                    if (!isError) {
                        JSONObject dataObj = responseJson.getJSONObject("data");
                        JSONObject otherDetObj = responseJson.getJSONObject("others");
                        pref.setUsedTractorImagePath(otherDetObj.getString("usedTractorImagePath"));

                        // Refreshed on every page, so a change in the total page count on the
                        // server takes effect at the next load-more.
                        totPagesTrac = dataObj.getInt("last_page");

                        UsedTractors tractors = new Gson().fromJson(dataObj.toString(), UsedTractors.class);
                        // Appends the new page to the list the current adapter already holds.
                        int start = tractorsArray.size();
                        tractorsArray.addAll(tractors.getTractors());
                        mAdapter.notifyItemRangeInserted(start, tractors.getTractors().size());
                        mAdapter.setLoaded();
                    } else {
                        Toast.makeText(activity, "Oops something went wrong!!!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> Log.e(TAG, "response Error: " + error.getMessage())) {
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "application/json");
                    headers.put("Authorization", SharedPreferenceUtils.getInstance(getContext()).getStringValue("TOKEN_ID", ""));
                    return headers;
                }
            };
            jsonObjReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_List_req);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests by tag with the view, so their callbacks do not update views
        // that are gone; a page that loads while the details screen is open still arrives.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(tag_List_req);
            AppController.getInstance().cancelPendingRequests(tag_fav_req);
        }
    }
}
