package com.beldatro.common.adapter;

import android.content.Context;

import com.beldatro.model.Type;

/**
 * Implement type picker rows with a name search; a tap hands the Type to the listener.
 */
public class TypeSelectionAdapter extends SelectionAdapter<Type> {
    private OnClickListener onClickListener;

    public TypeSelectionAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String nameOf(Type type) {
        return type.getName();
    }

    @Override
    protected void onItemClick(Type type) {
        onClickListener.onClick(type);
    }

    public interface OnClickListener {
        void onClick(Type type);
    }
}
