package com.evrario.lib.nxdesignx.recyclerview.adapter;

import android.view.View;

public interface ViewSpanProvider {
    int getViewSpan(View view);

    /**
     * Mirrors RecyclerItemSource.itemSpanSize: new span count first, then position.
     */
    int itemSpanSize(int newSpanCount, int position);

    void reset();
}
