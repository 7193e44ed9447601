package com.evrario.lib.nxdesignx.recyclerview.adapter;

import android.view.View;

public interface ViewSpanProvider {
    int getItemPosition(View itemView);

    /**
     * Mirrors RecyclerItemSource.itemSpanSize: position first, then span count.
     */
    int itemSpanSize(int position, int spanCount);

    void reset();
}
