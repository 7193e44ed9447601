package com.solrodor.libwheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * A wheel adapter whose items are texts: each item is inflated from itemResource (or is a plain
 * TextView when that is 0) and its text view (itemTextResource, or the item itself) shows
 * getItemText. The item at currentIndex starts at maxSize dp, the others at minSize dp; every text
 * view made is kept in getItemViews, so callers can restyle the rows as the selection moves.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected final Context context;
    private final int itemResource;
    private int itemTextResource;
    private final int currentIndex;
    private final int maxSize;
    private final int minSize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex, int maxSize, int minSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** The text of item index, shown in textView (null when the caller only wants the text). */
    public abstract CharSequence getItemText(int index, TextView textView);

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) return null;
        View view = convertView != null ? convertView : itemResource == 0
                ? new TextView(context) : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        text.setText(getItemText(index, text));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, index == currentIndex ? maxSize : minSize);
        if (!itemViews.contains(text)) itemViews.add(text);
        return view;
    }
}
