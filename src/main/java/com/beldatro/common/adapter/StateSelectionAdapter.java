package com.beldatro.common.adapter;

import android.content.Context;

import com.beldatro.model.State;

/**
 * State picker rows with a name search; a tap hands the State to the listener.
 */
public class StateSelectionAdapter extends SelectionAdapter<State> {
    private OnClickListener onClickListener;

    public StateSelectionAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String nameOf(State state) {
        return state.getName();
    }

    @Override
    protected void onItemClick(State state) {
        onClickListener.onClick(state);
    }

    public interface OnClickListener {
        void onClick(State state);
    }
}
