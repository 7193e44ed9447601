/*
 * Supplies item views for a wheel by index, a drop-down view, the item count, and registration of
 * data-set observers.
 */
package com.solrodor.thirdpartyui.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {

  View getView(int index, View convertView, ViewGroup parent);

  View getDropDownView(View convertView, ViewGroup parent);

  int getCount();

  void registerDataSetObserver(DataSetObserver observer);

  void unregisterDataSetObserver(DataSetObserver observer);
}
