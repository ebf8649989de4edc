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
import com.beldatro.model.State;

import java.util.ArrayList;
import java.util.List;

/**
 * State picker rows with a name search; a tap hands the State to the listener.
 */
public class StateSelectionAdapter extends RecyclerView.Adapter<StateSelectionAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private List<State> mData = new ArrayList<>();
    private List<State> mFilteredData = new ArrayList<>();
    private OnClickListener onClickListener;
    private ItemFilter mFilter;
    private CharSequence lastConstraint = "";

    public StateSelectionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list; a search typed before the data arrived is applied to the new list.
     */
    public void setData(List<State> data) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final State state = mFilteredData.get(position);
        holder.tvName.setText(state.getName());
        holder.itemView.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(state);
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
        void onClick(State state);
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
            List<State> source = mData;
            if (constraint != null && constraint.length() > 0) {
                String text = constraint.toString().toUpperCase();
                List<State> filterList = new ArrayList<>();
                for (State item : source) {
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
            mFilteredData = (List<State>) results.values;
            notifyDataSetChanged();
        }
    }
}
