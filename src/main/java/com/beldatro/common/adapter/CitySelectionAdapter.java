package com.beldatro.common.adapter;

import android.content.Context;

import com.beldatro.model.City;

/**
 * City picker rows with a name search; a tap hands the City to the listener.
 */
public class CitySelectionAdapter extends SelectionAdapter<City> {
    private OnClickListener onClickListener;

    public CitySelectionAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected String nameOf(City city) {
        return city.getName();
    }

    @Override
    protected void onItemClick(City city) {
        onClickListener.onClick(city);
    }

    public interface OnClickListener {
        void onClick(City city);
    }
}
