package com.solrodor.commonui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The nxdesignx pull-to-refresh layout driven by a listener: pulling down calls onRefresh,
 * pulling up calls onPullRefresh (load more); refreshFinish/loadmoreFinish retract the pull.
 */
public class PullToRefreshLayout extends com.evrario.lib.nxdesignx.recyclerview.pullable.PullToRefreshLayout {

    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onPullRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    private PullToRefreshListener listener;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh(com.evrario.lib.nxdesignx.recyclerview.pullable.PullToRefreshLayout layout) {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    @Override
    public void onLoadMore(com.evrario.lib.nxdesignx.recyclerview.pullable.PullToRefreshLayout layout) {
        if (listener != null) {
            listener.onPullRefresh(this);
        }
    }

    /** Ends a refresh; the result code is the caller's own. */
    public void refreshFinish(int result) {
        finishRefreshing();
    }

    /** Ends a load-more; the result code is the caller's own. */
    public void loadmoreFinish(int result) {
        finishRefreshing();
    }
}
