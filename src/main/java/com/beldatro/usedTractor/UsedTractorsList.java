/*
 * Loads the seller's own used tractors page by page and lets the seller change or delete them.
 * onCreateView starts getMyTractors, which replaces the list and adapter with page 1, and
 * setListeners then wires the new adapter's row callbacks. Each load-more appends a null progress
 * row and raises curpageNo, and getMyTractorsPagination swaps that row for the next page.
 * changeTractor posts a status change, then either reloads page 1 or redraws one row.
 * tractorsArray, curpageNo and totalPages are shared by all these callbacks, and every request
 * carries this instance's tags so onDestroyView can cancel it.
 */
package com.beldatro.usedTractor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.beldatro.AppConfig;
import com.beldatro.AppController;
import com.beldatro.MainActivity;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.MyUplodedUsedTractorResp;
import com.beldatro.model.User;
import com.beldatro.util.MyUplodedUsedTractor;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The seller's own used tractors for the "filter" argument (all, pending or sold), fetched page by
 * page from "tractor/old/my/{filter}". A row opens the details, and its buttons mark the tractor
 * sold or unsold, delete it or list its interested buyers.
 */
public class UsedTractorsList extends Fragment {

    /**
     * Used as the log tag and as the prefix of the analytics screen name.
     */
    public static final String TAG = UsedTractorsList.class.getSimpleName();
    /**
     * Sent as the "callFrom" extra when a row opens UsedTractorDetails.
     */
    private static final String CALL_FROM = "MyUploadedUsedTractorList";
    private FragmentActivity activity;
    private RecyclerView mRecyclerView;
    private UsedTractorListAdapter mAdapter;
    /**
     * Backing list of the adapter. A null entry at its end stands for the progress row while a
     * page loads. getMyTractors replaces the whole list object, so any earlier adapter keeps the
     * old one.
     */
    private ArrayList<MyUplodedUsedTractor> tractorsArray = new ArrayList<>();
    /**
     * Created anew in each onCreateView and used only to post load-more work.
     */
    private Handler handler;
    private Tracker mTracker;
    private LinearLayout llProgress;
    private ImageView ivLoader;

    @Inject
    User user;

    /**
     * "all", "pending" or "sold", as given by MainActivity and Home.
     */
    private String filter = "all";
    /**
     * Taken from the latest successful response. Pages are requested only while curpageNo is below
     * it: with 3 pages, scrolling fetches page 2, then page 3, then stops.
     */
    private int totalPages = 1;
    /**
     * Highest page requested so far. It is reset to 1 by a full load and stepped back by one when
     * a page fails.
     */
    private int curpageNo = 1;
    /**
     * Row last opened for details, or -1 for none. onResume redraws it.
     */
    private int openedPosition = -1;
    /**
     * Tags of this instance: a list that replaces another is created before the old one's view is
     * destroyed, so a shared tag would cancel the new list's request.
     */
    private final String tag_List_req = "getMyTractorList" + hashCode(), tag_change_req = "changeMyTractor" + hashCode();

    /**
     * Injects user through the application's component before the fragment's own attach.
     */
    @Override
    public void onAttach(Context context) {
        ((AppController) context.getApplicationContext()).getAppComponent().inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for later callbacks, which use it for intents, dialogs and preferences.
        activity = getActivity();
        mTracker = ((AppController) activity.getApplication()).getDefaultTracker();
        // Without a "filter" argument the list stays on "all".
        if (getArguments() != null && getArguments().getString("filter") != null) {
            filter = getArguments().getString("filter");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter is part of the screen name, so for example the sold list is reported as
        // "UsedTractorsList sold".
        mTracker.setScreenName(TAG + " " + filter);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The bounds check matters because the list may have been reloaded with fewer rows since
        // the details screen opened.
        if (mAdapter != null && openedPosition >= 0 && openedPosition < tractorsArray.size()) {
            mAdapter.notifyItemChanged(openedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.recycle_list, container, false);
        handler = new Handler();
        mRecyclerView = contentView.findViewById(R.id.my_Recycler_view);
        llProgress = contentView.findViewById(R.id.llProgress);
        ivLoader = contentView.findViewById(R.id.ivLoader);
        // Animates the loader image shown inside llProgress.
        Glide.with(activity).load(R.drawable.loader_white).into(ivLoader);
        FloatingActionButton filterIcon = contentView.findViewById(R.id.filter_icon);
        // This list has no filter menu, so its button is hidden.
        filterIcon.setVisibility(View.GONE);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // When offline, a MainActivity host shows its no-connection state; under any other host
        // nothing is loaded.
        if (Utils.isConnectionAvailable(activity)) {
            getMyTractors();
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).noInternetConnection();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any filter other than "pending" or "sold" keeps the general title.
        if (activity instanceof MainActivity) {
            int title = R.string.used_my_tractors;
            if (filter.equals("pending")) {
                title = R.string.used_my_pending_tractors;
            } else if (filter.equals("sold")) {
                title = R.string.used_my_sold_tractors;
            }
            ((MainActivity) activity).toolbar.setTitle(getString(title));
        }
    }

    /**
     * Loads page 1 and builds a new adapter over it.
     */
    private void getMyTractors() {
        // Stays visible until the response or error arrives.
        llProgress.setVisibility(View.VISIBLE);
        // Reset so that load-more continues from page 2.
        curpageNo = 1;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL + "tractor/old/my/" + filter + "?page=" + curpageNo, null, response -> {
            Log.d(TAG, "Response: " + response);
            llProgress.setVisibility(View.GONE);
            try {
                // A parse failure is printed and leaves the current list as it is; the progress
                // view has already been hidden.
                MyUplodedUsedTractorResp resp = new Gson().fromJson(response.toString(), MyUplodedUsedTractorResp.class);
                if (!resp.isError()) {
                    totalPages = resp.getTotalPages();
                    // A fresh list goes to a fresh adapter, so rows from an earlier load are
                    // dropped with it.
                    tractorsArray = new ArrayList<>();
                    if (resp.getTractors() != null) {
                        tractorsArray.addAll(resp.getTractors());
                    }
                    // The adapter adds its own scroll listener; one of an earlier adapter would
                    // still ask for pages.
                    mRecyclerView.clearOnScrollListeners();
                    mAdapter = new UsedTractorListAdapter(activity, tractorsArray, mRecyclerView);
                    mAdapter.setBaseUrl(resp.getBaseUrl());
                    mRecyclerView.setAdapter(mAdapter);
                    // Callbacks belong to the adapter, so they are set again on every new adapter.
                    setListeners();
                } else {
                    showMessages(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.e(TAG, "response Error: " + error.getMessage());
            // Skipped once the fragment is detached, because getString would need an activity.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                llProgress.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        // Not cached, so every load asks the server.
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_List_req);
    }

    /**
     * Appends page curpageNo in place of the progress row at the end of the list.
     */
    private void getMyTractorsPagination() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL + "tractor/old/my/" + filter + "?page=" + curpageNo, null, response -> {
            Log.d(TAG, "onResponse Response: " + response);
            // The placeholder goes first so new rows land where it was. With 10 rows and the
            // placeholder at index 10, it is removed and a page of 10 fills indices 10 to 19.
            removeProgressRow();
            try {
                MyUplodedUsedTractorResp resp = new Gson().fromJson(response.toString(), MyUplodedUsedTractorResp.class);
                if (!resp.isError()) {
                    totalPages = resp.getTotalPages();
                    if (resp.getTractors() != null && !resp.getTractors().isEmpty()) {
                        int start = tractorsArray.size();
                        tractorsArray.addAll(resp.getTractors());
                        mAdapter.notifyItemRangeInserted(start, resp.getTractors().size());
                    }
                } else {
                    // Steps back so the next load-more asks for the same page again. If page 3
                    // fails, curpageNo returns to 2 and page 3 is requested on the next scroll.
                    curpageNo--;
                    showMessages(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after success, error flag or parse failure alike, so the adapter can report
            // load-more again.
            mAdapter.setLoaded();
        }, error -> {
            Log.e(TAG, "response Error: " + error.getMessage());
            removeProgressRow();
            // Same rollback as an error flag in the response.
            curpageNo--;
            mAdapter.setLoaded();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_List_req);
    }

    private void setListeners() {
        mAdapter.setOnItemClickListener((position, view) -> {
            try {
                // Recorded before launching, so onResume can redraw this row on return.
                openedPosition = position;
                Intent intent = new Intent(activity, UsedTractorDetails.class);
                intent.putExtra("tractorId", tractorsArray.get(position).getId());
                intent.putExtra("position", position);
                intent.putExtra("callFrom", CALL_FROM);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mAdapter.setOnSoldClickListener((position, view) -> {
            MyUplodedUsedTractor item = tractorsArray.get(position);
            // A sold status of "0" asks to mark the tractor sold; any other value asks to mark it
            // unsold. The item itself is passed, not its position.
            changeTractor(item, item.getSoldStatus().equals("0") ? "sold" : "unsold");
        });

        mAdapter.setOnTrashClickListener((position, view) -> {
            MyUplodedUsedTractor item = tractorsArray.get(position);
            // The delete runs only after the seller confirms.
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.used_delete_tractor_confirm))
                    .setPositiveButton(getString(R.string.yes), (dialog, which) -> changeTractor(item, "delete"))
                    .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss())
                    .show();
        });

        mAdapter.setOnIntrestedBuyersClickListener((position, view) -> {
            try {
                Intent intent = new Intent(activity, EnquiryActivity.class);
                // A non-numeric id throws, is printed, and no screen opens.
                intent.putExtra("tractorId", Integer.parseInt(tractorsArray.get(position).getId()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Posted, because rows must not be inserted from inside the scroll callback.
        mAdapter.setOnLoadMoreListener(() -> {
            // Rows are never requested past the last page.
            if (curpageNo < totalPages) {
                handler.post(() -> {
                    // Null placeholder that the adapter shows as the progress row until
                    // removeProgressRow takes it out.
                    tractorsArray.add(null);
                    mAdapter.notifyItemInserted(tractorsArray.size() - 1);
                    // Raised before the request so that its URL asks for the next page.
                    curpageNo++;
                    getMyTractorsPagination();
                });
            }
        });
    }

    /**
     * Posts "sold", "unsold" or "delete" for one tractor. After a delete, or a change that moves
     * the tractor out of the pending or sold list, the list loads again from page 1; otherwise
     * only its row shows the new status.
     */
    private void changeTractor(MyUplodedUsedTractor item, String action) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL + "tractor/old/" + action + "/" + item.getId(), null, response -> {
            Log.d(TAG, "Response: " + response);
            try {
                // Looked up by object because rows may have shifted since the click. After a
                // reload the list holds new objects, so the result is -1.
                int index = tractorsArray.indexOf(item);
                if (!response.getBoolean("error")) {
                    showMessages(response);
                    // The message is still shown, but a tractor no longer listed needs no update.
                    if (index < 0) {
                        return;
                    }
                    // A delete, or any change in the pending or sold list, changes which rows
                    // belong there, so page 1 is reloaded. In the "all" list only the status from
                    // "data.sold_status" is written back.
                    if (action.equals("delete") || !filter.equals("all")) {
                        getMyTractors();
                    } else {
                        JSONObject data = response.getJSONObject("data");
                        item.setSoldStatus(data.getString("sold_status"));
                        mAdapter.notifyItemChanged(index);
                    }
                } else {
                    showMessages(response);
                    if (index >= 0) {
                        // Redrawn so the row shows its unchanged state again.
                        mAdapter.notifyItemChanged(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.e(TAG, "response Error: " + error.getMessage());
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                int index = tractorsArray.indexOf(item);
                if (index >= 0) {
                    mAdapter.notifyItemChanged(index);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers();
            }
        };
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_change_req);
    }

    private void removeProgressRow() {
        // Only a trailing null is removed, so a page that arrives after a reload removes no real
        // row.
        int last = tractorsArray.size() - 1;
        if (last >= 0 && tractorsArray.get(last) == null) {
            tractorsArray.remove(last);
            mAdapter.notifyItemRemoved(last);
        }
    }

    private void showMessages(JSONObject response) {
        if (getActivity() == null) {
            return;
        }
        // Each entry of a "message" array becomes its own toast; without the array nothing is
        // shown.
        JSONArray message = response.optJSONArray("message");
        if (message != null) {
            for (int i = 0; i < message.length(); i++) {
                Toast.makeText(getActivity(), message.optString(i), Toast.LENGTH_LONG).show();
            }
        }
    }

    private Map<String, String> headers() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "application/json");
        // The token stored under "TOKEN_ID" is sent as the Authorization header on every request
        // here.
        headers.put("Authorization", SharedPreferenceUtils.getInstance(activity).getStringValue("TOKEN_ID", ""));
        return headers;
    }

    /**
     * Requests are cancelled with the view rather than on pause, so a page that is loading while
     * the details screen is open still arrives.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only when the shared queue exists.
        if (AppController.getInstance().getRequestQueue() != null) {
            AppController.getInstance().cancelPendingRequests(tag_List_req);
            AppController.getInstance().cancelPendingRequests(tag_change_req);
        }
    }
}
