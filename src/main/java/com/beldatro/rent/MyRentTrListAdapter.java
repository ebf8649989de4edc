/*
 * Shows the user's rent-tractor list in a RecyclerView with three kinds of row. An empty list
 * becomes one empty-view row, a non-null entry becomes a tractor row and a null entry becomes a
 * loading row. The adapter keeps the caller's list rather than a copy, so the caller changes that
 * list and then notifies the adapter. A row tap and a trash-icon tap are passed, with the row's
 * adapter position, to listeners that must be set before the user can tap.
 */
package com.beldatro.rent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.beldatro.R;
import com.beldatro.Utils;
import com.beldatro.rent.util.RentTractorUtil;
import com.beldatro.util.EmptyViewHolder;
import com.beldatro.util.MyClickListener;
import com.beldatro.util.MyTrashClickListener;
import com.beldatro.util.ProgressViewHolder;

import java.util.ArrayList;

public class MyRentTrListAdapter extends RecyclerView.Adapter {
    /**
     * Set to 10 so that it stays distinct from VIEW_ITEM (1) and VIEW_PROG (0) when
     * onCreateViewHolder picks a layout.
     */
    private static final int EMPTY_VIEW = 10;
    private final Context context;
    private final RecyclerView recyclerView;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private ArrayList<RentTractorUtil> mTractors;
    private MyClickListener myClickListener;
    private MyTrashClickListener myTrashClickListener;

    public MyRentTrListAdapter(Context context, ArrayList<RentTractorUtil> mTractors, RecyclerView recyclerView) {
        this.context = context;
        this.mTractors = mTractors;
        this.recyclerView = recyclerView;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }


    }

    public void setOnItemClickListener(MyClickListener _itemClickListener) {
        this.myClickListener = _itemClickListener;
    }

    public void setOnTrashClickListener(MyTrashClickListener _ClickListener) {
        this.myTrashClickListener = _ClickListener;
    }

    /**
     * With an empty list, getItemCount reports one row, and this check returns EMPTY_VIEW before
     * position 0 can index into the empty list.
     */
    @Override
    public int getItemViewType(int position) {
        if(mTractors.size()==0)
        {
            return EMPTY_VIEW;
        }
        // A null entry marks the loading row at the end of the list
        return mTractors.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == EMPTY_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_view, parent, false);
            viewHolder = new EmptyViewHolder(v);
        } else if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rent_tractor_list_item, parent, false);
            viewHolder = new ViewHolder(v);
        } else {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(context, v1);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            RentTractorUtil tractor = mTractors.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The title is the brand, a space and the model, so brand "A" with model "B" shows as
            // "A B".
            viewHolder.name.setText(tractor.getTrBrand().concat(" " + tractor.getTrModel()));
            viewHolder.drive.setText(tractor.getDrive());
            viewHolder.redius.setText(tractor.getRadius());
            // HP and upload date are set only when present; otherwise a recycled row is emptied
            // so it does not keep the previous tractor's text.
            if (tractor.getHp() != null)
                viewHolder.hp.setText(tractor.getHp());
            else
                viewHolder.hp.setText("");
            if (tractor.getUploadedDate() != null)
                viewHolder.uploadedDate.setText(Utils.removeTime(tractor.getUploadedDate()));
            else
                viewHolder.uploadedDate.setText("");

            // The same applies to images: for a null URL the recycled view's load is cleared,
            // which leaves the placeholder instead of the last tractor's image.
            if (tractor.getImage() != null)
                ((RequestBuilder) Glide.with(context).load(Utils.decodeURL(tractor.getImage())).placeholder(R.mipmap.ic_launcher)).into(viewHolder.image);
            else
                Glide.with(context).clear(viewHolder.image);
            // The brand logo follows the same rule as the tractor image: it is loaded when present
            // and cleared when not.
            if (tractor.getBrandImage() != null)
                ((RequestBuilder) Glide.with(context).load(Utils.decodeURL(tractor.getBrandImage())).placeholder(R.mipmap.ic_launcher)).into(viewHolder.brandImage);
            else
                Glide.with(context).clear(viewHolder.brandImage);


        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemCount() {
        // Keep one row for the empty view when there are no tractors
        return mTractors.size() > 0 ? mTractors.size() : 1;
    }

    /**
     * Looks up each child view once when the row is created and wires both click handlers there,
     * so binding only has to set content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name, drive, redius, hp, uploadedDate;
        private final ImageView image, brandImage, ivtrash;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvTractorName);
            image = view.findViewById(R.id.ivImage);
            drive = view.findViewById(R.id.tvDrive);
            redius = view.findViewById(R.id.tv_redius);
            hp = view.findViewById(R.id.tvHP);
            uploadedDate = view.findViewById(R.id.tvUploadDate);
            brandImage = view.findViewById(R.id.brandImage);
            ivtrash = view.findViewById(R.id.ivTrash);

            // Sends the trash tap to myTrashClickListener with getAdapterPosition(), which can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed. The listener must be
            // set before the first tap.
            ivtrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTrashClickListener.onTrashClick(getAdapterPosition(), v);
                }
            });
            // A tap anywhere else on the row goes to myClickListener with the same position rules,
            // so that listener must also be set beforehand.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myClickListener.onItemClick(getAdapterPosition(), v);
                }
            });

        }
    }
}
