/*
 * Lists the rent tractors the signed-in seller has put up, page by page, from
 * "tractor/rent/my?page=N". A row opens RentTractorDetails with its id under "tractorId"; the trash
 * icon asks for confirmation and deletes the tractor on the server, then drops its row. The adapter
 * has no load-more of its own, so the scroll listener here asks for the next page once the last row
 * shows, without a loading row.
 */
package com.beldatro.rent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.RentTrResp;
import com.beldatro.model.User;
import com.beldatro.rent.util.RentTractorUtil;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;

public class MyRentTrList extends Fragment {

    /**
     * Also the analytics screen name sent in onResume and the log tag of both requests.
     */
    public static final String TAG = MyRentTrList.class.getSimpleName();
    private FragmentActivity activity;
    private RecyclerView mRecyclerView;
    private MyRentTrListAdapter mAdapter;
    /**
     * Handed to the adapter as the same object, so it is changed only in place (clear, add,
     * remove) while that adapter lives; onCreateView replaces it only together with dropping the
     * adapter.
     */
    private ArrayList<RentTractorUtil> tractorsArray = new ArrayList<>();
    private LinearLayout llProgress;
    private ImageView ivLoader;
    private Tracker mTracker;

    /**
     * Set by the inject call in onAttach, which runs before super.onAttach.
     */
    @Inject
    User user;

    /**
     * Last page loaded and the page count of the latest reply.
     */
    private int curpageNo = 1;
    /**
     * Starts at 1 so the scroll listener asks for nothing before the first reply has set the real
     * count.
     */
    private int totPages = 1;
    /**
     * True while a page request is out, so scrolling does not ask for the same page twice.
     */
    private boolean loading;

    /**
     * Volley tags; onDestroyView cancels every request still queued under either one.
     */
    private String tag_List_req = "getMyRentTractorList";
    private String tag_delete_req = "deleteRentTractor";

    public static MyRentTrList newInstance() {
        return new MyRentTrList();
    }

    @Override
    public void onAttach(Context context) {
        ((AppController) context.getApplicationContext()).getAppComponent().inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        AppController application = (AppController) activity.getApplication();
        // Fetched once here and reused on each onResume.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from RentTractorDetails counts as another screen
        // view.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.my_rent_tr_list, container, false);
        mRecyclerView = contentView.findViewById(R.id.rv_my_rent_tr);
        llProgress = contentView.findViewById(R.id.llProgress);
        ivLoader = contentView.findViewById(R.id.ivLoader);
        Glide.with(activity).load(R.drawable.loader_white).into(ivLoader);

        // A rebuilt view (coming back through the back stack) starts again from page 1.
        tractorsArray = new ArrayList<>();
        // Null so the first reply builds a fresh adapter on the new RecyclerView instead of
        // notifying the old one.
        mAdapter = null;
        curpageNo = 1;
        totPages = 1;
        loading = false;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 10 rows (positions 0 to 9), curpageNo 1, totPages 3; once position 9
                // shows, page 2 is asked for. The size check matters on an empty list: size - 1 is
                // -1 and an empty layout reports -1 as its last visible position, which would
                // otherwise pass.
                if (!loading && curpageNo < totPages && tractorsArray.size() > 0
                        && layoutManager.findLastVisibleItemPosition() >= tractorsArray.size() - 1) {
                    getMyRentTractorList(curpageNo + 1);
                }
            }
        });

        // Without a connection this view asks for no page, and the scroll listener cannot start
        // one while the list is empty.
        if (Utils.isConnectionAvailable(activity)) {
            getMyRentTractorList(1);
        } else {
            ((MainActivity) activity).noInternetConnection();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) activity).toolbar.setTitle(getString(R.string.rent_my_tractors));
    }

    /**
     * Page 1 replaces the list, later pages are appended to it. curpageNo only moves on once the
     * page has arrived, so a failed page is asked for again on the next scroll.
     */
    private void getMyRentTractorList(final int page) {
        loading = true;
        // Only page 1 shows the full overlay; later pages load with no visible indicator.
        if (page == 1) {
            llProgress.setVisibility(View.VISIBLE);
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL + "tractor/rent/my?page=" + page, null, response -> {
            Log.d(TAG, "Response: " + response);
            // Cleared before parsing, so a reply that fails to parse still lets the next scroll
            // try again.
            loading = false;
            llProgress.setVisibility(View.GONE);
            try {
                RentTrResp rentTrResp = new Gson().fromJson(response.toString(), RentTrResp.class);
                if (!rentTrResp.isError()) {
                    // When the reply has no page count, the last known totPages is kept.
                    if (rentTrResp.getPages() != null) {
                        totPages = rentTrResp.getPages();
                    }
                    // Moves on even when the page brought no data or only rows already listed.
                    curpageNo = page;
                    if (page == 1) {
                        // Cleared on the reply, not on the request, so the old rows stay shown
                        // until page 1 has arrived.
                        tractorsArray.clear();
                    }
                    if (rentTrResp.getData() != null) {
                        for (RentTractorUtil tractor : rentTrResp.getData()) {
                            if (!hasTractor(tractor.getId())) {
                                tractorsArray.add(tractor);
                            }
                        }
                    }
                    // The adapter is built on the first reply without error, even an empty one,
                    // and reused after that.
                    if (mAdapter == null) {
                        setAdapter();
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Server-side errors arrive as a normal reply; their messages are shown as
                    // toasts and the list is left unchanged.
                    showMessages(rentTrResp.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            loading = false;
            // The fragment may have lost its activity by the time the error arrives; getString
            // would throw without one.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                llProgress.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                // The token is read from the preferences under "TOKEN_ID" each time the headers
                // are built.
                headers.put("Authorization", SharedPreferenceUtils.getInstance(activity).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        // Not cached, so a page asked for again after a delete shows the server's current rows.
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_List_req);
    }

    private void setAdapter() {
        // Built once per view; the click and trash listeners below are registered on this instance
        // only.
        mAdapter = new MyRentTrListAdapter(activity, tractorsArray, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((position, view) -> {
            // NO_POSITION (-1) while a row is being removed.
            if (position < 0 || position >= tractorsArray.size()) {
                return;
            }
            Intent intent = new Intent(activity, RentTractorDetails.class);
            intent.putExtra("tractorId", tractorsArray.get(position).getId());
            startActivity(intent);
        });

        mAdapter.setOnTrashClickListener((position, view) -> {
            if (position < 0 || position >= tractorsArray.size()) {
                return;
            }
            // The object is taken now, so a row that moves while the dialog is open still deletes
            // the tractor that was tapped.
            final RentTractorUtil tractor = tractorsArray.get(position);
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.rent_delete_tractor_confirm))
                    .setCancelable(true)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        dialog.cancel();
                        if (Utils.isConnectionAvailable(activity)) {
                            // The connection is checked when Yes is tapped, not when the trash
                            // icon is.
                            deleteRentTractor(tractor);
                        } else {
                            ((MainActivity) activity).noInternetConnection();
                        }
                    })
                    .setNegativeButton("No", (dialog, which) -> dialog.cancel())
                    .create()
                    .show();
        });
    }

    /**
     * On success the row is found again by its object, since rows may have moved while the request
     * was out.
     */
    private void deleteRentTractor(final RentTractorUtil tractor) {
        // The overlay covers the list until the delete reply or error arrives.
        llProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL + "tractor/rent/delete/" + tractor.getId(), null, response -> {
            Log.d(TAG, "Response: " + response);
            llProgress.setVisibility(View.GONE);
            try {
                // A reply without "error" or "message" throws into the catch below, and no message
                // is shown.
                boolean isError = response.getBoolean("error");
                if (!isError) {
                    // RentTractorUtil has no equals of its own, so this removes by identity; if a
                    // page-1 reload has already replaced the objects, nothing is removed.
                    tractorsArray.remove(tractor);
                    mAdapter.notifyDataSetChanged();
                    // The first row of the next page has moved onto this one.
                    if (curpageNo < totPages && !loading) {
                        // Example, with pages of 10: 20 rows shown from pages 1 and 2 of 3, one
                        // deleted; page 2 now holds the old rows 12 to 21, hasTractor skips the
                        // nine already listed and adds the old row 21. With curpageNo 1 this
                        // reloads page 1, clearing the list first.
                        getMyRentTractorList(curpageNo);
                    }
                }
                // Messages are shown for both outcomes.
                JSONArray message = response.getJSONArray("message");
                for (int i = 0; i < message.length(); i++) {
                    Toast.makeText(activity, message.getString(i), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                llProgress.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                headers.put("Authorization", SharedPreferenceUtils.getInstance(activity).getStringValue("TOKEN_ID", ""));
                return headers;
            }
        };
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_delete_req);
    }

    /**
     * A delete moves the later rows one place up on the server, so a page asked for again may hold
     * rows already shown.
     */
    private boolean hasTractor(int id) {
        // Linear scan, so adding a page of m rows to n listed costs up to n times m comparisons.
        for (RentTractorUtil tractor : tractorsArray) {
            if (tractor.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private void showMessages(List<String> messages) {
        // A reply with no "message" key leaves the list null and shows nothing.
        if (messages != null) {
            for (String message : messages) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests are dropped with the view, not on pause, so a first page still out when a details
     * screen opens arrives all the same.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both tags go together, so a delete reply still out cannot touch a view that is gone.
        AppController.getInstance().cancelPendingRequests(tag_List_req);
        AppController.getInstance().cancelPendingRequests(tag_delete_req);
    }
}
