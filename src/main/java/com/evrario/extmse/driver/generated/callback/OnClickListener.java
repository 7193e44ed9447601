package com.evrario.extmse.driver.generated.callback;

import android.view.View;

/**
 * The click listener that bindings hand to their views: it reports each click to its binding with
 * the id of the source that was clicked.
 */
public final class OnClickListener implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public OnClickListener(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(sourceId, view);
    }

    public interface Listener {
        void onItemClick(int sourceId, View view);
    }
}
