package com.beldatro.common.adapter;

import android.content.Context;

import com.beldatro.model.Month;

/**
 * Month picker rows with a name search; a tap hands the Month to the listener.
 */
public class MonthSelectionAdapter extends SelectionAdapter<Month> {
    private OnClickListener onClickListener;

    public MonthSelectionAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String nameOf(Month month) {
        return month.getName();
    }

    @Override
    protected void onItemClick(Month month) {
        onClickListener.onClick(month);
    }

    public interface OnClickListener {
        void onClick(Month month);
    }
}
