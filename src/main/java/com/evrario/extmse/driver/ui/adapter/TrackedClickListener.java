/*
 * Click listener that hands its stored position to a callback and then records the click with the
 * Uatu tracking manager.
 */
package com.evrario.extmse.driver.ui.adapter;

import android.view.View;

import com.evrario.uatu2.tracking.UatuViewTrackingManager;

public final class TrackedClickListener implements View.OnClickListener {
    final ClickCallback callback;
    final int position;

    public interface ClickCallback {
        void onItemClick(int position, View view);
    }

    /**
     * The position is fixed at creation, so a reused view needs a new listener to report its new
     * position.
     */
    public TrackedClickListener(ClickCallback clickCallback, int position) {
        this.callback = clickCallback;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The callback runs first; if it throws, the tracking call is never reached.
        this.callback.onItemClick(this.position, view);
        UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
    }
}
