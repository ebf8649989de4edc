package com.beldatro.common.adapter;

import android.content.Context;

import com.beldatro.model.Model;

/**
 * Model picker rows with a name search; a tap hands the Model to the listener.
 */
public class ModelSelectionAdapter extends SelectionAdapter<Model> {
    private OnClickListener onClickListener;

    public ModelSelectionAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String nameOf(Model model) {
        return model.getName();
    }

    @Override
    protected void onItemClick(Model model) {
        onClickListener.onClick(model);
    }

    public interface OnClickListener {
        void onClick(Model model);
    }
}
