package com.beldatro.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beldatro.R;
import com.beldatro.model.Brand;
import com.beldatro.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand picker rows (logo and name) with a name search; a tap hands the Brand to the listener.
 */
public class BrandSelectionAdapter extends RecyclerView.Adapter<BrandSelectionAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private List<Brand> mData = new ArrayList<>();
    private List<Brand> mFilteredData = new ArrayList<>();
    private OnClickListener onClickListener;
    private ItemFilter mFilter;
    private CharSequence lastConstraint = "";

    public BrandSelectionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list; a search typed before the data arrived is applied to the new list.
     */
    public void setData(List<Brand> data) {
        mData = data != null ? data : new ArrayList<>();
        mFilteredData = mData;
        notifyDataSetChanged();
        if (lastConstraint.length() > 0) {
            getFilter().filter(lastConstraint);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_selection_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Brand item = mFilteredData.get(position);
        holder.tvName.setText(item.getName());
        // The logo file name is joined to the base URL that the brand request stored.
        if (item.getImage() != null) {
            Glide.with(context).load(SharedPreferenceUtils.getInstance(context).getStringValue("brandBaseURL", "") + item.getImage())
                    .placeholder(R.mipmap.ic_launcher).into(holder.ivBrandImage);
        } else {
            holder.ivBrandImage.setImageResource(R.mipmap.ic_launcher);
        }
        holder.itemView.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredData.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    public interface OnClickListener {
        void onClick(Brand item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final ImageView ivBrandImage;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivBrandImage = itemView.findViewById(R.id.ivBrandImage);
        }
    }

    /**
     * Case-insensitive match anywhere in the name; empty text shows the whole list.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Brand> source = mData;
            if (constraint != null && constraint.length() > 0) {
                String text = constraint.toString().toUpperCase();
                List<Brand> filterList = new ArrayList<>();
                for (Brand item : source) {
                    if (item.getName() != null && item.getName().toUpperCase().contains(text)) {
                        filterList.add(item);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = source.size();
                results.values = source;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            lastConstraint = constraint != null ? constraint : "";
            mFilteredData = (List<Brand>) results.values;
            notifyDataSetChanged();
        }
    }
}
