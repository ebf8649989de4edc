/*
 * Adapts a list of Buyer entries to a RecyclerView with three row kinds: a buyer row, a progress
 * row for each null entry, and one empty-view row when the list is empty. The constructor adds a
 * scroll listener on a LinearLayoutManager that asks the OnLoadMoreListener for more rows once the
 * end is near. The caller appends with addItems and must call setLoaded before another request can
 * fire. The list is kept by reference, so the owner's changes show after the next notify.
 */
package com.beldatro.usedTractor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.R;
import com.beldatro.model.Buyer;
import com.beldatro.util.EmptyViewHolder;
import com.beldatro.util.MyClickListener;
import com.beldatro.util.MyTrashClickListener;
import com.beldatro.util.OnLoadMoreListener;
import com.beldatro.util.ProgressViewHolder;

import java.util.List;

public class EnquiryListAdapter extends RecyclerView.Adapter {
    private static final int EMPTY_VIEW = 10;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context mContext;
    private final List<Buyer> list;

    private final RecyclerView recyclerView;
    private OnLoadMoreListener onLoadMoreListener;
    private MyClickListener myClickListener;
    private MyTrashClickListener myTrashClickListener;
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 5;

    public EnquiryListAdapter(Context mContext, List<Buyer> list, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.list = list;

        this.recyclerView = recyclerView;

        // The load-more listener is attached only if the view already has a LinearLayoutManager at
        // construction; otherwise scrolling never triggers loading.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Fires when the last visible position is within visibleThreshold of the end:
                    // with 20 items and position 15 visible, 20 <= 15 + 5 triggers. loading is set
                    // even when no listener is registered, and it blocks further triggers until
                    // setLoaded.
                    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        if (onLoadMoreListener != null)
                            onLoadMoreListener.onLoadMore();
                        loading = true;
                    }
                }
            });
        }
    }

    public void setOnGetDetailsClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public void setOnCallClickListener(MyTrashClickListener myTrashClickListener) {
        this.myTrashClickListener = myTrashClickListener;
    }

    /**
     * An empty list gives EMPTY_VIEW for the single placeholder position that getItemCount
     * reports.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.size() == 0)
            return EMPTY_VIEW;

        return list.get(position) != null ? VIEW_ITEM : VIEW_PROG;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == EMPTY_VIEW) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_view, parent, false);
            vh = new EmptyViewHolder(itemView);
        } else if (viewType == VIEW_ITEM) {
            View buyerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.intrested_buyers_list_item, parent, false);
            vh = new ViewHolder(buyerView);
        } else {
            View progressView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(mContext, progressView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only buyer rows are bound; empty and progress rows keep their inflated layout.
        if (holder instanceof ViewHolder) {
            final Buyer buyer = list.get(position);
            ViewHolder buyerHolder = (ViewHolder) holder;

            buyerHolder.name.setText(buyer.getName());
            buyerHolder.date.setText(buyer.getDate());
            buyerHolder.email.setText(buyer.getEmail());
            buyerHolder.mobile.setText(buyer.getMobile());

        }

    }

    public void setLoaded() {
        loading = false;

    }

    @Override
    public int getItemCount() {
        // Reports 1 for an empty list so that the empty view has a position to fill.
        return (list.size() > 0) ? list.size() : 1;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Appends to the shared list and refreshes every row; it does not reset loading.
     */
    public void addItems(List<Buyer> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name, date, email, mobile;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            date = itemView.findViewById(R.id.tvDate);
            email = itemView.findViewById(R.id.tvEmail);
            mobile = itemView.findViewById(R.id.tvMobile);

        }

    }

}
