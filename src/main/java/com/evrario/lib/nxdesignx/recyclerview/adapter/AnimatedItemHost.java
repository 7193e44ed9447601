/*
 * Exposes an adapter host's empty-item layout or view, its header and footer views, its entry
 * animation type, and its first and last item margins.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter;

import android.view.View;

import java.util.ArrayList;

public interface AnimatedItemHost {

    int getEmptyItemLayoutId();

    View getEmptyItemView();

    ArrayList<View> getHeaderViews();

    ArrayList<View> getFooterViews();

    boolean isStickHeaderFooterWhenEmpty();

    ItemAnimationType getAnimationType();

    int getFirstItemMargin();

    void setFirstItemMargin(int firstItemMargin);

    int getLastItemMargin();

    void setLastItemMargin(int lastItemMargin);

}
