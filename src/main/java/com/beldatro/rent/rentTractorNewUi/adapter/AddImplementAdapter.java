/*
 * Binds a list of implement entries into RecyclerView rows that show an image, type name, rate and
 * unit, and lets each row be deleted. The adapter keeps the list reference passed in, so a
 * deletion also changes the caller's list. After each deletion the remaining count is reported to
 * the hosting RentTractorImplement through arraySize. Images are loaded with Glide from a base
 * path held in SharedPreferenceUtils.
 */
package com.beldatro.rent.rentTractorNewUi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beldatro.R;
import com.beldatro.rent.rentTractorNewUi.RentTractorImplement;
import com.beldatro.rent.rentTractorNewUi.model.AddImplementPojo;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;

public class AddImplementAdapter extends RecyclerView.Adapter<AddImplementAdapter.ImplemetViewHolder> {

    private ArrayList<AddImplementPojo> alAddImpl;
    private Context mContext;
    /**
     * Assigned in each view holder's constructor rather than here, so it is only set once a row
     * view has been created. RecyclerView always creates a holder before binding it.
     */
    private SharedPreferenceUtils pref;

    public AddImplementAdapter(Context mContext, ArrayList<AddImplementPojo> alAddImpl) {
        this.mContext = mContext;
        this.alAddImpl = alAddImpl;
    }

    @Override
    public ImplemetViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.impl_content, viewGroup, false);
        return new ImplemetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImplemetViewHolder holder, int position) {

        AddImplementPojo addImplementPojo = alAddImpl.get(position);
        // The image address is the stored implement type image path joined directly to the entry's
        // image name, with no separator added.
        Glide.with(mContext).load(pref.getImplementTypeImagePath() + addImplementPojo.getImage()).into(holder.ivImpl);
        holder.tvImplType.setText(addImplementPojo.getImplement_type_name());
        holder.tvImplRent.setText(addImplementPojo.getRate());
        holder.tvImplPer.setText(addImplementPojo.getUnit_name());

        holder.ibTrashImpl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now, not the one it was bound at: a row tapped before the
                // rows are rebound after an earlier delete has moved, and a row being removed has
                // none.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                // remove the item from recycler view
                alAddImpl.remove(pos);
                // notify the item removed by position
                // to perform recycler view delete animations
                // NOTE: don't call notifyDataSetChanged()
                notifyItemRemoved(pos);
                // Rebinding every row from the removed position to the end shows the shifted rows
                // at their new positions.
                notifyItemRangeChanged(pos, alAddImpl.size());

                // Only a RentTractorImplement host is told the new size. In any other context the
                // row simply disappears.
                if (mContext instanceof RentTractorImplement) {
                    ((RentTractorImplement) mContext).arraySize(alAddImpl.size());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return alAddImpl.size();
    }

    public class ImplemetViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImpl;
        TextView tvImplType, tvImplRent, tvImplPer;
        ImageButton ibTrashImpl;

        private ImplemetViewHolder(View view) {
            super(view);

            pref = new SharedPreferenceUtils(mContext);

            ivImpl = view.findViewById(R.id.iv_impl);
            tvImplType = view.findViewById(R.id.tv_impl_type);
            tvImplRent = view.findViewById(R.id.tv_impl_rent);
            tvImplPer = view.findViewById(R.id.tv_impl_per);
            ibTrashImpl = view.findViewById(R.id.ib_impl_remove);
        }
    }
}
