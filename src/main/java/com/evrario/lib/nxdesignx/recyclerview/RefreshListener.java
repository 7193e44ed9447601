/*
 * Callbacks from an NXRecyclerView for pull-to-refresh and loading more items.
 */
package com.evrario.lib.nxdesignx.recyclerview;

public interface RefreshListener {

    void onRefresh(NXRecyclerView pullRecyclerView);

    void onLoadMore(NXRecyclerView pullRecyclerView);

}
