/*
 * Binds a list of Brand objects to checkbox rows in a RecyclerView, each row showing the brand
 * name and its selected flag. The adapter keeps the caller's list itself rather than a copy.
 * Ticking a box therefore writes the selection straight onto the Brand objects the caller passed
 * in, and getBrandNameList hands that same list back for reading the choices.
 */
package com.beldatro.usedTractor.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.R;
import com.beldatro.model.Brand;

import java.util.ArrayList;
import java.util.List;

public class ListFilterBrandItemAdapter extends RecyclerView.Adapter<ListFilterBrandItemAdapter.DataObjectHolder> {
    private List<Brand> stList;

    public ListFilterBrandItemAdapter(ArrayList<Brand> myDataset) {
        stList = myDataset;
    }

    @Override
    public ListFilterBrandItemAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_sub_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int pos) {
        holder.lable.setText(stList.get(pos).getName());
        holder.chkSelected.setChecked(stList.get(pos).getSelected());
        // The row's Brand rides on the checkbox tag so the click handler can reach it. A recycled
        // holder gets the new tag and a fresh listener on each bind, replacing those of its
        // previous row.
        holder.chkSelected.setTag(stList.get(pos));
        holder.chkSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Brand brand = (Brand) cb.getTag();
                brand.setSelected(cb.isChecked());
                stList.get(pos).setSelected(cb.isChecked());
            }
        });

    }

    @Override
    public int getItemCount() {
        return stList.size();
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

    public List<Brand> getBrandNameList(){
        return stList;
    }
}
