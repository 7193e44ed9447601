package com.solrodor.libwheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/** The items of a wheel: their count and a view for each. */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
