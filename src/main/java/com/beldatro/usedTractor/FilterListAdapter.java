/*
 * Binds each tab name to a row and colours the row by comparing its position with
 * selectedPosition. A tap in a holder updates that position, rebinds every row and reports the
 * position to the listener.
 */
package com.beldatro.usedTractor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.R;
import com.beldatro.util.MyClickListener;

import java.util.ArrayList;

/**
 * The tab names of the filter screen; the tapped tab is highlighted and reported to the listener.
 * The first tab starts highlighted, because the screen opens on it.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.DataObjectHolder> {
    private final ArrayList<String> mDataset;
    private MyClickListener myClickListener;
    /**
     * The one selection shared by all holders; every bind reads it, and every tap changes it.
     */
    private int selectedPosition = 0;

    public FilterListAdapter(ArrayList<String> myDataset) {
        mDataset = myDataset;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        holder.label.setText(mDataset.get(position));
        // Both the background and the text colour are set on every bind, so a recycled row drops
        // the colours it had at its old position.
        boolean selected = position == selectedPosition;
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.white : R.color.used_filter_tab));
        holder.label.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                selected ? R.color.colorPrimary : R.color.dark_grey));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView label;

        public DataObjectHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvFilterName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If the row is mid-update, getAdapterPosition can return RecyclerView.NO_POSITION
            // (-1), and then no row is highlighted.
            selectedPosition = getAdapterPosition();
            // A full rebind is used so the previously selected tab also loses its highlight.
            notifyDataSetChanged();
            // The listener is called without a null check, so it has to be set before the first
            // tap.
            myClickListener.onItemClick(selectedPosition, v);
        }
    }
}
