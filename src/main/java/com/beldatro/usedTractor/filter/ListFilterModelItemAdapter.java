/*
 * Shows Model objects as checkbox rows that can be narrowed by a case-insensitive name search
 * through the Filterable interface. Two list references are kept: the full list given at
 * construction and the list currently on screen, which start as the same object. A search swaps
 * the shown list for fresh Model copies of the matches. The click handler therefore copies each
 * tick back to the full list by id, and clearing the search brings the full list back with those
 * selections intact.
 */
package com.beldatro.usedTractor.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.R;
import com.beldatro.model.Model;

import java.util.ArrayList;
import java.util.List;

public class ListFilterModelItemAdapter extends RecyclerView.Adapter<ListFilterModelItemAdapter.DataObjectHolder> implements Filterable {
    private List<Model> stList;
    /**
     * Full, unfiltered list; filtering only reads it and never replaces it.
     */
    private List<Model> mStringFilterList;
    private ItemFilter mFilter;

    public ListFilterModelItemAdapter(ArrayList<Model> myDataset) {
        stList = myDataset;
        mStringFilterList = myDataset;
    }

    @Override
    public ListFilterModelItemAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_sub_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        holder.lable.setText(stList.get(position).getName());
        holder.chkSelected.setChecked(stList.get(position).getSelected());
        holder.chkSelected.setTag(stList.get(position));
        holder.chkSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Model tmpModel = (Model) cb.getTag();
                tmpModel.setSelected(cb.isChecked());
                stList.get(position).setSelected(cb.isChecked());
                // While a search is active the shown item is a copy, so this loop finds the entry
                // with the same id in the full list and gives it the same flag. Example: with a
                // full list of A (id 1) and B (id 2), the search "b" shows a copy of B, and
                // ticking it sets the copy and then B itself. With no search both lists hold the
                // same objects, and the loop rewrites an equal value.
                int lenth = mStringFilterList.size();
                for (int i = 0; i < lenth; i++) {
                    if (mStringFilterList.get(i).getId() == stList.get(position).getId()) {
                        if (stList.get(position).getSelected()) {
                            mStringFilterList.get(i).setSelected(true);
                        } else {
                            mStringFilterList.get(i).setSelected(false);
                        }
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return stList.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused for every later search.
        if (mFilter == null) {
            mFilter = new ListFilterModelItemAdapter.ItemFilter();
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

            // A null or empty query returns the full list object itself, not copies, so selections
            // made on filtered copies show again.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Model> filterList = new ArrayList<>();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if ((mStringFilterList.get(i).getName().toUpperCase()).contains(constraint.toString().toUpperCase())) {
                        Model mModel = new Model(mStringFilterList.get(i).getId(), mStringFilterList.get(i).getName(), mStringFilterList.get(i).getSelected());
                        filterList.add(mModel);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread with the result of performFiltering; replacing stList
            // changes what getItemCount, binding and getModelNameList see.
            stList = (ArrayList<Model>) results.values;
            System.out.println(stList.toString());
            notifyDataSetChanged();
        }
    }

    public List<Model> getModelNameList() {
        return stList;
    }

}
