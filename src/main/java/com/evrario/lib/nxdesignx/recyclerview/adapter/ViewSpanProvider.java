package com.evrario.lib.nxdesignx.recyclerview.adapter;

import android.view.View;

public interface ViewSpanProvider {
    int getItemPosition(View itemView);

    /**
     * Mirrors RecyclerItemSource.itemSpanSize: new span count first, then position.
     */
    int itemSpanSize(int newSpanCount, int position);

    void reset();
}
