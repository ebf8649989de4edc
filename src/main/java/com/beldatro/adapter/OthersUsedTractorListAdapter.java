/*
 * Shows the caller's list, kept by reference, in the given RecyclerView. When that view uses a
 * LinearLayoutManager, a scroll listener asks the OnLoadMoreListener for the next page near the
 * end and asks no more until setLoaded is called. Cards are filled from each UsedTractor, with
 * rows that have no value hidden. Card taps and seller-button taps go to two separate listeners
 * along with the adapter position.
 */
package com.beldatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beldatro.Constants;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.model.UsedTractor;
import com.beldatro.model.User;
import com.beldatro.util.EmptyViewHolder;
import com.beldatro.util.MyClickListener;
import com.beldatro.util.NumberFormatting;
import com.beldatro.util.OnLoadMoreListener;
import com.beldatro.util.ProgressViewHolder;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;

/**
 * RecyclerView adapter for other sellers' used tractors. It shows one empty placeholder when the
 * list has no entries, a progress row for each null entry, and a tractor card for each non-null
 * entry.
 */
public class OthersUsedTractorListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private MyClickListener myClickListener;
    private MyClickListener sellerDetailsClickListener;
    /**
     * Type codes returned by getItemViewType: 1 for a tractor card, 0 for a progress row and 10
     * for the empty placeholder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private static final int EMPTY_VIEW = 10;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private final int visibleThreshold = 5;
    /**
     * Values from the latest scroll event, read and checked within the same onScrolled call.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a page is requested until setLoaded clears it, so scrolling during a
     * load does not request the same page again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * The caller's list object, not a copy, so changes the caller makes to it are what the adapter
     * shows after a notify call.
     */
    private final ArrayList<UsedTractor> mTractors;

    public OthersUsedTractorListAdapter(final Context context,
                                        ArrayList<UsedTractor> tractors,
                                        RecyclerView recyclerView) {
        this.context = context;
        mTractors = tractors;

        // With any other layout manager no scroll listener is added, so load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Worked case with a threshold of 5: with 20 rows and last visible
                            // position 15, 20 <= 20 asks for a page; at position 14, 20 <= 19
                            // waits. The totalItemCount != 0 test keeps an empty adapter from
                            // asking.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Asks for the next page once the last visible row is within
                            // visibleThreshold of the end; setLoaded() allows the next request.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold) && totalItemCount != 0) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so a listener added
                                // later is only called after setLoaded.
                                loading = true;
                            }
                        }
                    });
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public void setOnSellerDetailsClickListener(MyClickListener sellerDetailsClickListener) {
        this.sellerDetailsClickListener = sellerDetailsClickListener;
    }

    /**
     * The card has no chat control, and the caller's listener is empty, so it is not kept.
     */
    public void setOnChatClickListener(MyClickListener chatClickListener) {
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the owner once a page has arrived, which re-arms the scroll check.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // With no entries getItemCount reports 1, and that single position 0 is the placeholder,
        // so mTractors.get is not reached.
        if (mTractors.size() == 0) {
            return EMPTY_VIEW;
        }
        // A null entry marks a progress row.
        return mTractors.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == EMPTY_VIEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
            return new EmptyViewHolder(v);
        } else if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.others_used_tractor_list_item, parent, false);
            return new ViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            return new ProgressViewHolder(context, v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder and progress rows carry no data, so only tractor cards are bound.
        if (holder instanceof ViewHolder) {
            UsedTractor tractor = mTractors.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // Brand and model names are joined with a space and trimmed: with no brand and model
            // "575" the card shows "575", and with neither the name is empty.
            String name = tractor.getBrand() != null && tractor.getBrand().getName() != null ? tractor.getBrand().getName() : "";
            if (tractor.getModel() != null && tractor.getModel().getName() != null) {
                name = name.concat(" " + tractor.getModel().getName()).trim();
            }
            viewHolder.name.setText(name);

            // A missing price hides the row; any other price is shown in rupee grouping.
            showRow(viewHolder.llPrice, viewHolder.tvPrice, tractor.getPrice() == null ? null : Constants.priceConvert(tractor.getPrice()));
            showRow(viewHolder.llModelYear, viewHolder.tvModelYear, tractor.getModelYear());
            showRow(viewHolder.llHoursDriven, viewHolder.tvHrsDriven, tractor.getHoursDriven());

            User seller = tractor.getUser();
            String sellerName = "", city = null;
            if (seller != null) {
                // A missing first or last name counts as empty and the joined string is trimmed,
                // so a seller with only a first name gets no trailing space.
                sellerName = ((seller.getFname() == null ? "" : seller.getFname()) + " "
                        + (seller.getLname() == null ? "" : seller.getLname())).trim();
                if (seller.getCity() != null) {
                    city = seller.getCity().getName();
                }
            }
            viewHolder.tvSeller.setText(sellerName);
            // A seller without a city, or no seller at all, hides the city row.
            showRow(viewHolder.llCity, viewHolder.tvCity, city);

            // A missing count shows as "0"; text that is not a whole number is shown as it came.
            String views = tractor.getUserViews() == null ? "0" : tractor.getUserViews();
            try {
                views = NumberFormatting.format(Long.parseLong(views));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            viewHolder.views.setText(views);

            // Any status other than "0" counts as sold; a sold tractor has no seller to contact.
            boolean sold = tractor.getSoldUnsoldStatus() != null && !tractor.getSoldUnsoldStatus().equals("0");
            // Both views are set on each bind, since a recycled holder still carries the previous
            // card's state.
            viewHolder.soldTag.setVisibility(sold ? View.VISIBLE : View.GONE);
            viewHolder.sellerDetails.setVisibility(sold ? View.GONE : View.VISIBLE);

            if (tractor.getImage() != null && !tractor.getImage().getUsedTractorImage().isEmpty()) {
                // The stored path prefix plus the file name, escaped by decodeURL before loading,
                // with the launcher icon as placeholder.
                String url = new SharedPreferenceUtils(context).getUsedTractorImagePath() + tractor.getImage().getUsedTractorImage();
                Glide.with(context).load(Utils.decodeURL(url)).placeholder(R.mipmap.ic_launcher).into(viewHolder.image);
            } else {
                // Loaded even without a tractor image, so a recycled row does not keep the
                // previous tractor's picture.
                Glide.with(context).load(R.mipmap.ic_launcher).into(viewHolder.image);
            }
            if (tractor.getBrand() != null && tractor.getBrand().getImage() != null) {
                // Brand logos use a separate base address stored under "brandBaseURL".
                String url = SharedPreferenceUtils.getInstance(context).getStringValue("brandBaseURL", "") + tractor.getBrand().getImage();
                Glide.with(context).load(Utils.decodeURL(url)).placeholder(R.mipmap.ic_launcher).into(viewHolder.brandImage);
            } else {
                // Same reset as for the tractor image, applied to the brand logo.
                Glide.with(context).load(R.mipmap.ic_launcher).into(viewHolder.brandImage);
            }
        }
    }

    /**
     * A detail row is hidden when its value is empty; set on every bind, as holders are recycled.
     */
    private void showRow(LinearLayout row, TextView text, String value) {
        if (value == null || value.isEmpty()) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            text.setText(value);
        }
    }

    @Override
    public int getItemCount() {
        // Never 0, so the empty view row can be shown.
        return mTractors.size() > 0 ? mTractors.size() : 1;
    }

    /**
     * The whole card reports taps to the item listener, and the seller button reports to its own
     * listener.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image, brandImage, soldTag;
        private final TextView name, views, tvPrice, tvCity, tvModelYear, tvHrsDriven, tvSeller;
        private final LinearLayout llCity, llModelYear, llPrice, llHoursDriven;
        private final Button sellerDetails;

        ViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            brandImage = itemView.findViewById(R.id.brandImage);
            name = itemView.findViewById(R.id.tvTractorName);
            image = itemView.findViewById(R.id.ivTractorImage);
            soldTag = itemView.findViewById(R.id.ivSold);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            llPrice = itemView.findViewById(R.id.llPrice);
            tvCity = itemView.findViewById(R.id.tvCity);
            llCity = itemView.findViewById(R.id.llCity);
            tvModelYear = itemView.findViewById(R.id.tvModelYear);
            llModelYear = itemView.findViewById(R.id.llModelYear);
            tvHrsDriven = itemView.findViewById(R.id.tvHrsDriven);
            llHoursDriven = itemView.findViewById(R.id.llHoursDriven);
            tvSeller = itemView.findViewById(R.id.tvSeller);
            views = itemView.findViewById(R.id.tvViews);
            sellerDetails = itemView.findViewById(R.id.btnSellerDetails);
            // The seller listener receives getAdapterPosition(), the position at tap time,
            // together with the button view.
            sellerDetails.setOnClickListener(v -> sellerDetailsClickListener.onItemClick(getAdapterPosition(), v));
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
