/*
 * Holds a list row whose loader image, found by id, is filled by Glide with a drawable resource as
 * soon as the holder is built.
 */
package com.beldatro.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beldatro.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public ProgressViewHolder(Context ctx, View v) {
        super(v);

        // The inflated layout must contain this id; otherwise ivLoader is null and the Glide call
        // fails.
        ImageView ivLoader = v.findViewById(R.id.ivLoader);
        Glide.with(ctx)
                .load(R.drawable.loader_white)
                .into(ivLoader);
    }
}
