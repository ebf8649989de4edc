/*
 * Keeps two references: the full list and the list currently shown, which the filter swaps out.
 * Binding reads only the shown list, while a checkbox click writes straight into the City object
 * it was tagged with, so checks made during a search stay on the full list.
 */
package com.beldatro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.R;
import com.beldatro.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of cities that can be narrowed by a name search. The rows shown while searching
 * are the cities of the full list themselves, so a check lands on the full list at once.
 */
public class ListFilterCityItemAdapter extends RecyclerView.Adapter<ListFilterCityItemAdapter.DataObjectHolder> implements Filterable {
    private List<City> stList;
    private List<City> mStringFilterList;
    private ItemFilter mFilter;

    public ListFilterCityItemAdapter(ArrayList<City> myDataset) {
        stList = myDataset;
        // Both fields start as the same list object, so with no search the shown list is the full
        // list.
        mStringFilterList = myDataset;
    }

    @Override
    public ListFilterCityItemAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_sub_item, parent, false);
        return new ListFilterCityItemAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        holder.lable.setText(stList.get(position).getName());
        holder.chkSelected.setChecked(stList.get(position).getSelected());
        // The tag carries the City itself, not the position, so the click handler updates the
        // right object even after the list is filtered and rows are recycled.
        holder.chkSelected.setTag(stList.get(position));
        // A new listener is set on every bind, replacing the one left from the previous city of a
        // recycled row.
        holder.chkSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                City city = (City) cb.getTag();
                city.setSelected(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stList.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        public TextView lable;
        public CheckBox chkSelected;

        public DataObjectHolder(View itemView) {
            super(itemView);
            lable = itemView.findViewById(R.id.filter_name);
            chkSelected = itemView.findViewById(R.id.cbSelect);
        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<City> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // Case-insensitive substring test: "pur" matches a city named "Jaipur" because
                    // "JAIPUR" contains "PUR".
                    if (mStringFilterList.get(i).getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Adds the same City objects, not copies, so selections stay shared with
                        // the full list.
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query restores the full list object itself, not a copy.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android's Filter runs performFiltering off the main thread and this method on it, so
            // the shown list is swapped and redrawn on the main thread.
            stList = (List<City>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * The full list with its checks, whatever the search shows; the filter screen builds its
     * "city" list from it.
     */
    public List<City> getCityList() {
        return mStringFilterList;
    }
}
