/*
 * Year picker rows. nameOf supplies the text that the base search matches against, and a tap
 * passes the Year to the listener.
 */
package com.beldatro.common.adapter;

import android.content.Context;

import com.beldatro.model.Year;

/**
 * Year picker rows with a search; a tap hands the Year to the listener.
 */
public class YearSelectionAdapter extends SelectionAdapter<Year> {
    private OnClickListener onClickListener;

    public YearSelectionAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String nameOf(Year year) {
        return year.getName();
    }

    @Override
    protected void onItemClick(Year year) {
        // Throws if setOnClickListener has not been called before the tap.
        onClickListener.onClick(year);
    }

    public interface OnClickListener {
        void onClick(Year year);
    }
}
