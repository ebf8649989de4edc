/*
 * Shows used tractor listings in a RecyclerView. It shows one empty-state row when the list has no
 * entries, a spinner row for each null entry and a card for every other entry. The constructor
 * adds a scroll listener that asks the load-more listener for more rows once the last visible row
 * is near the end. It then sets a loading flag, and no further request fires until setLoaded
 * clears it. Cards pass taps on the card, the sold button, the trash icon and the interested-buyer
 * controls to listeners given through the setters, along with the adapter position.
 */
package com.beldatro.usedTractor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beldatro.Constants;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.interfaces.IntrestedBuyersListner;
import com.beldatro.util.EmptyViewHolder;
import com.beldatro.util.MyClickListener;
import com.beldatro.util.MySoldClickListener;
import com.beldatro.util.MyTrashClickListener;
import com.beldatro.util.MyUplodedUsedTractor;
import com.beldatro.util.OnLoadMoreListener;
import com.beldatro.util.ProgressViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UsedTractorListAdapter
        extends RecyclerView.Adapter {

    private final Context context;
    private MyClickListener myClickListener;
    private MyTrashClickListener myTrashClickListener;
    private MySoldClickListener soldClickListener;
    private IntrestedBuyersListner intrestedClickListener;
    private final RecyclerView recyclerView;
    /**
     * Row type codes: a non-null entry binds as a card, and a null entry shows the progress bar
     * row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Returned only when the list is empty, and kept apart from the values 0 and 1 used by the
     * other row types.
     */
    private static final int EMPTY_VIEW = 10;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private final int visibleThreshold = 5;
    /**
     * Both are refreshed on every scroll event, from the layout manager.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load-more request fires until the caller calls setLoaded, so the
     * caller must call it after each load or scrolling never asks for more again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Holds the caller's own list, not a copy, so addItems changes the list the caller passed in.
     */
    private ArrayList<MyUplodedUsedTractor> mTractors;
    /**
     * Only stored and returned here; binding in this adapter never reads it.
     */
    private String baseUrl;

    public UsedTractorListAdapter(final Context context,
                                  ArrayList<MyUplodedUsedTractor> tractor,
                                  RecyclerView recyclerView) {
        this.context = context;
        mTractors = tractor;
        this.recyclerView = recyclerView;

        // Scroll loading is set up only if the RecyclerView already has a LinearLayoutManager (or
        // a subclass of it) at construction; a layout manager set later gets no listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // With 20 rows, a last visible position of 15 gives 20 <= 20 and
                            // fires, while 14 gives 20 <= 19 and does not. An empty list still
                            // counts as one row here, because getItemCount returns 1 for the
                            // empty-state row.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount != 0) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // The flag is set even when no load-more listener is set, so a
                                // listener added later fires only after setLoaded.
                                loading = true;
                            }
                        }
                    });
        }

    }

    /**
     * Each listener stays null until its setter runs, and the card calls it on tap with no null
     * check, so set it before the card is shown.
     */
    public void setOnIntrestedBuyersClickListener(
            IntrestedBuyersListner intrestedClickListener) {
        this.intrestedClickListener = intrestedClickListener;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public void setOnTrashClickListener(MyTrashClickListener myTrashClickListener) {
        this.myTrashClickListener = myTrashClickListener;
    }

    public void setOnSoldClickListener(MySoldClickListener onSoldClickListener) {
        this.soldClickListener = onSoldClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty row sits at position 0, which matches getItemCount returning 1 for an empty
        // list.
        if (mTractors.size() == 0) {
            return EMPTY_VIEW;
        }
        // Callers add a null entry to show a progress bar row, for example at the end while more
        // rows load.
        return ((mTractors.get(position) != null)
                ? VIEW_ITEM
                : VIEW_PROG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // The empty-state holder is returned at once and is never bound in onBindViewHolder.
        if (viewType == EMPTY_VIEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.empty_view, parent, false);
            return new EmptyViewHolder(v);

        } else if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.myuploaded_used_tractor_list_item, parent, false);
            vh = new ViewHolder(v);

        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.progressbar_item, parent, false);
            vh = new ProgressViewHolder(context, v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress and empty holders need no binding, so only cards are filled in.
        if (holder instanceof ViewHolder) {
            MyUplodedUsedTractor uplodedUsedTractor = mTractors
                    .get(position);
            ((ViewHolder) holder).name.setText(uplodedUsedTractor.getName());



            // Both tests give the same result for a non-null string, and a null city would throw
            // here. Visibility is set in both branches because holders are reused, and a row
            // hidden for one listing must reappear for the next.
            if(uplodedUsedTractor.getCity().equals("") || uplodedUsedTractor.getCity().isEmpty()){
              ((ViewHolder) holder).llCity.setVisibility(View.GONE);
            } else {
                ((ViewHolder)holder).llCity.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).tvCity.setText(uplodedUsedTractor.getCity());
            }

            if(uplodedUsedTractor.getModelYear().equals("") || uplodedUsedTractor.getModelYear().isEmpty()){
                ((ViewHolder) holder).llModelYear.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).llModelYear.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvModelYear.setText(uplodedUsedTractor.getModelYear());
            }

            if(uplodedUsedTractor.getHours().equals("") || uplodedUsedTractor.getHours().isEmpty()){
                ((ViewHolder) holder).llHoursDriven.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).llHoursDriven.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvHrsDriven.setText(uplodedUsedTractor.getHours());
            }

            // A non-empty price is shown after passing through Constants.priceConvert, not as
            // stored.
            if(uplodedUsedTractor.getPrice().equals("") || uplodedUsedTractor.getPrice().isEmpty()){
                ((ViewHolder) holder).llPrice.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).llPrice.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvPrice.setText(Constants.priceConvert(uplodedUsedTractor.getPrice()));
            }

            ((ViewHolder) holder).views.setText(uplodedUsedTractor
                    .getUsersViews());
            // Any status other than "0" counts as sold, as for the list's sold click.
            try {
                // An exception here, such as a null status, is only printed, and the button keeps
                // the text from the row it last showed.
                if (uplodedUsedTractor.getSoldStatus().equals("0")) {
                    ((ViewHolder) holder).soldStatus.setText(context.getString(R.string.click_to_sold));
                } else {
                    ((ViewHolder) holder).soldStatus.setText(context.getString(R.string.click_to_unsold));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ViewHolder) holder).pbSold.setVisibility(View.GONE);
            ((ViewHolder) holder).soldStatus.setVisibility(View.VISIBLE);
            // set image
            ImageView image = ((ViewHolder) holder).image;
            // The stored image string goes through Utils.decodeURL before Glide loads it, and a
            // null image shows the launcher icon instead.
            if (uplodedUsedTractor.getImage() != null)
                Glide.with(context).load(Utils.decodeURL(uplodedUsedTractor.getImage())).placeholder(R.mipmap.ic_launcher).into(image);
            else
                Glide.with(context).load(R.mipmap.ic_launcher).into(image);
            if (uplodedUsedTractor.getBrandImage() != null)
                Glide.with(context).load(Utils.decodeURL(uplodedUsedTractor.getBrandImage())).placeholder(R.mipmap.ic_launcher).into(((ViewHolder) holder).brandImage);
            else
                Glide.with(context).load(R.mipmap.ic_launcher).into(((ViewHolder) holder).brandImage);
            // When the status is empty, the sold tag is hidden, as on a new card. Any status
            // other than "0" counts as sold.
            if (!uplodedUsedTractor.getSoldStatus().isEmpty()) {
                if (!uplodedUsedTractor.getSoldStatus().equals("0")){
                    ((ViewHolder) holder).soldTag.setVisibility(View.VISIBLE);
                }
                else
                    ((ViewHolder) holder).soldTag.setVisibility(View.GONE);
            } else
                ((ViewHolder) holder).soldTag.setVisibility(View.GONE);

            // When the count is empty, the card shows "0", as a new card does.
            if (!uplodedUsedTractor.getBuyersCount().isEmpty()){
                ((ViewHolder) holder).tvIntrestedBuyersCount.setText(uplodedUsedTractor.getBuyersCount());
            } else
                ((ViewHolder) holder).tvIntrestedBuyersCount.setText("0");


        }
    }

    /**
     * Lets the scroll listener request the next page again, and should be called once the caller
     * has added the loaded rows or the load has ended.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // An empty list reports one row, so the empty-state view has a position to bind.
        return mTractors.size() > 0 ? mTractors.size() : 1;

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Listeners are read from adapter fields at tap time, so setting a listener after holders
     * exist still takes effect.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private final ImageView image,brandImage,trash,ivIntrestedBuyers;
        private final TextView name, views, tvPrice,
                tvCity, tvModelYear, tvHrsDriven, tvIntrestedBuyersCount ;
        private final LinearLayout llCity, llModelYear, llPrice, llHoursDriven, llEnq, llIntrestedBuyers;
        private final Button soldStatus;
        private final ProgressBar pbSold;
        private final ImageView soldTag;

        public ViewHolder(final View itemView) {
            super(itemView);
            // A tap anywhere on the card outside the child controls with their own handlers goes
            // to the item click listener.
            itemView.setOnClickListener(this);
            tvIntrestedBuyersCount = itemView.findViewById(R.id.tvIntrestedBuyersCount);
            llIntrestedBuyers = itemView.findViewById(R.id.llIntrestedBuyers);
            brandImage = itemView.findViewById(R.id.brandImage);
            name = itemView.findViewById(R.id.tvNewTractorName);
            image = itemView.findViewById(R.id.ivNewTractorImage);
            tvCity = itemView.findViewById(R.id.tvCity);
            llCity = itemView.findViewById(R.id.llCity);
            tvModelYear = itemView.findViewById(R.id.tvModelYear);
            llModelYear = itemView.findViewById(R.id.llModelYear);
            tvHrsDriven = itemView.findViewById(R.id.tvHrsDriven);
            llHoursDriven = itemView.findViewById(R.id.llHoursDriven);
            tvPrice = itemView.findViewById(R.id.tvNewTractorPrice);
            llPrice = itemView.findViewById(R.id.llNewTractorPrice);
            views = itemView.findViewById(R.id.tvViews);
            soldStatus = itemView.findViewById(R.id.btnSoldStatus);
            pbSold = itemView.findViewById(R.id.pbSold);
            soldTag = itemView.findViewById(R.id.ivSold);

            soldStatus.setOnClickListener(v -> {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or before the next layout pass.
                soldClickListener.onSoldClick(getAdapterPosition(), v);
                soldStatus.setVisibility(View.GONE);
                pbSold.setVisibility(View.VISIBLE);
            });

            trash = itemView.findViewById(R.id.ivTrash);
            trash.setOnClickListener(v -> {
                myTrashClickListener.onTrashClick(getAdapterPosition(), v);

            });
            ivIntrestedBuyers = itemView.findViewById(R.id.ivIntrestedBuyers);
            // The interested-buyers icon and the enquiry row both call the same listener, told
            // apart only by the view passed in.
            ivIntrestedBuyers.setOnClickListener(v -> {
                intrestedClickListener.onClick(getAdapterPosition(), v);
            });
            llEnq = itemView.findViewById(R.id.ll_enq);
            llEnq.setOnClickListener(v -> {
                intrestedClickListener.onClick(getAdapterPosition(), v);
            });
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getAdapterPosition(), v);
        }

    }

    /**
     * Positions index the list directly, so a spinner row gives null, and an empty list has no
     * entry at position 0 even though it shows one row.
     */
    public MyUplodedUsedTractor getItem(int position) {
        return mTractors.get(position);
    }

    /**
     * Appends to the shared list and redraws every row; null spinner entries already in the list
     * stay until the caller removes them.
     */
    public void addItems(List<MyUplodedUsedTractor> items) {
        mTractors.addAll(items);
        notifyDataSetChanged();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
