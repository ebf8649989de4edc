/*
 * A brand picker: it reuses the base adapter's name binding, search and click dispatch, but
 * inflates its own row layout and adds a logo. onBindViewHolder lets the base class set the name
 * and click, then loads the logo with Glide from the stored base URL plus the brand's image name.
 * When a brand has no image, the app icon is shown instead.
 */
package com.beldatro.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.beldatro.R;
import com.beldatro.model.Brand;
import com.beldatro.util.SharedPreferenceUtils;

/**
 * Brand picker rows (logo and name) with a name search; a tap hands the Brand to the listener.
 */
public class BrandSelectionAdapter extends SelectionAdapter<Brand> {
    private OnClickListener onClickListener;

    public BrandSelectionAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String nameOf(Brand brand) {
        return brand.getName();
    }

    @Override
    protected void onItemClick(Brand brand) {
        // setOnClickListener must be called before any row is tapped; otherwise onClickListener is
        // null here and the call throws.
        onClickListener.onClick(brand);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This layout must contain a tvName view, because the base ViewHolder looks it up and the
        // base bind sets its text.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brand_selection_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binds the name and the tap handler first; only the logo is handled below.
        super.onBindViewHolder(holder, position);
        Brand item = getItem(position);
        ImageView ivBrandImage = holder.itemView.findViewById(R.id.ivBrandImage);
        // The logo file name is joined to the base URL that the brand request stored.
        if (item.getImage() != null) {
            Glide.with(context).load(SharedPreferenceUtils.getInstance(context).getStringValue("brandBaseURL", "") + item.getImage())
                    .placeholder(R.mipmap.ic_launcher).into(ivBrandImage);
        } else {
            // Recycled rows get the icon set explicitly, so a logo from an earlier brand does not
            // stay on a row whose brand has no image.
            ivBrandImage.setImageResource(R.mipmap.ic_launcher);
        }
    }

    public interface OnClickListener {
        void onClick(Brand brand);
    }
}
