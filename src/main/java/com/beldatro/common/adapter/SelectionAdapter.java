/*
 * The base adapter for all the pickers. It keeps the full list (mData) and the list on screen
 * (mFilteredData); getItem, getItemCount and binding all read the on-screen list. Subclasses
 * supply nameOf, which is used both for the row text and for search, and onItemClick. ItemFilter
 * builds a subset of mData, and publishResults swaps it in. The last search text is kept so that
 * setData can apply it again.
 */
package com.beldatro.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker rows with a name search; a tap hands the item to the picker's listener.
 */
public abstract class SelectionAdapter<T> extends RecyclerView.Adapter<SelectionAdapter.ViewHolder> implements Filterable {
    protected final Context context;
    /**
     * The full list; filtering always starts from it, never from the already filtered list.
     */
    private List<T> mData = new ArrayList<>();
    private List<T> mFilteredData = new ArrayList<>();
    private ItemFilter mFilter;
    /**
     * Updated only in publishResults, so it holds the search that was last shown, not the last one
     * typed.
     */
    private CharSequence lastConstraint = "";

    protected SelectionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list; a search typed before the data arrived is applied to the new list.
     */
    public void setData(List<T> data) {
        mData = data;
        // Until a filter runs, both fields point to the same list object.
        mFilteredData = mData;
        notifyDataSetChanged();
        // Example: the user types "pun" while the request is still pending; when the data arrives,
        // the rows shown are those containing "PUN".
        if (lastConstraint.length() > 0) {
            getFilter().filter(lastConstraint);
        }
    }

    protected T getItem(int position) {
        // position indexes the filtered list, so the same position can mean a different item after
        // a search.
        return mFilteredData.get(position);
    }

    protected abstract String nameOf(T item);

    protected abstract void onItemClick(T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final T item = getItem(position);
        holder.tvName.setText(nameOf(item));
        // The item is captured at bind time, so a tap delivers the item shown on that row.
        holder.itemView.setOnClickListener(v -> onItemClick(item));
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Case-insensitive match anywhere in the name; empty text shows the whole list.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Android's Filter calls performFiltering on a worker thread, so mData is read there
            // as it stands at that moment.
            List<T> source = mData;
            if (constraint != null && constraint.length() > 0) {
                // Both sides are upper-cased; for example, "an" becomes "AN", which matches
                // "HARYANA" but not "PUNJAB".
                String text = constraint.toString().toUpperCase();
                List<T> filterList = new ArrayList<>();
                for (T item : source) {
                    // Items whose name is null never match a non-empty search.
                    if (nameOf(item) != null && nameOf(item).toUpperCase().contains(text)) {
                        filterList.add(item);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = source.size();
                // An empty or null search returns mData itself, not a copy.
                results.values = source;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null constraint is stored as "", so setData's length check does not throw.
            lastConstraint = constraint != null ? constraint : "";
            mFilteredData = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }
}
