/*
 * Assembles a pull-to-refresh list on the PullToRefreshLayout base. Two nxdesignx
 * RefreshHeaderViews are registered as the pulling header and footer, then added as children, each
 * in its own FrameLayout, above and below a PullableListView. PullableListView stacks a
 * PullableRecyclerView, an empty view and an error view, and showState shows the one that matches
 * the state. It also answers the base layout's pull and touch queries by delegating to the inner
 * list, except that pulling down also needs STATE_CONTENT. The outer adapter, allow and empty-view
 * methods forward to that inner list.
 */
package com.solrodor.commonui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrario.lib.nxdesignx.recyclerview.control.RefreshHeaderView;
import com.evrario.lib.nxdesignx.recyclerview.pullable.PullEdgeChecker;
import com.evrario.lib.nxdesignx.recyclerview.pullable.PullableRecyclerView;
import com.evrario.lib.nxdesignx.recyclerview.pullable.TouchInterceptable;

/**
 * A vertical list inside a PullToRefreshLayout: the nxdesignx refresh header, the list with its
 * empty and error views, and a load-more footer.
 */
public class PullToRefreshRecyclerView extends PullToRefreshLayout {

    /**
     * Made once in the constructor and kept for the life of the view.
     */
    private final PullableListView pullableRecyclerView;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Header and footer are separate instances, made with no attributes and style 0.
        RefreshHeaderView header = new RefreshHeaderView(context, null, 0);
        RefreshHeaderView footer = new RefreshHeaderView(context, null, 0);
        // Registered with the base layout before being added as children.
        setPullingHeaderView(header);
        setPullingFooterView(footer);
        // Children go in as header, list, footer, in that order.
        addView(wrap(header), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pullableRecyclerView = new PullableListView(context);
        addView(pullableRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(wrap(footer), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the view inside a new FrameLayout and returns the frame.
     */
    private FrameLayout wrap(View view) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(view);
        return frame;
    }

    public PullableListView getPullableRecyclerView() {
        return pullableRecyclerView;
    }

    public void setAllowRefresh(boolean allow) {
        // Reaches the nested class's private field, which Java allows within one top-level class.
        pullableRecyclerView.recyclerView.setAllowRefresh(allow);
    }

    public void setAllowLoad(boolean allow) {
        pullableRecyclerView.recyclerView.setAllowLoad(allow);
    }

    public RecyclerView.Adapter getAdapter() {
        // Null until an adapter is set.
        return pullableRecyclerView.recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        pullableRecyclerView.recyclerView.setAdapter(adapter);
    }

    /** Replaces the view shown in the STATE_EMPTY state. */
    public void setEmptyView(View emptyView) {
        pullableRecyclerView.setEmptyView(emptyView);
    }

    /**
     * The list with its state views: STATE_EMPTY shows the empty view, STATE_CONTENT the list and
     * STATE_ERROR a retry view.
     */
    public static class PullableListView extends FrameLayout implements PullEdgeChecker, TouchInterceptable {
        /**
         * State values passed to showState; any other value hides all three views.
         */
        public static final int STATE_EMPTY = 0;
        public static final int STATE_CONTENT = 1;
        public static final int STATE_ERROR = 2;

        private final PullableRecyclerView recyclerView;
        private View emptyView;
        private final TextView errorView;
        /**
         * Starts with the list shown.
         */
        private int state = STATE_CONTENT;

        PullableListView(Context context) {
            super(context);
            recyclerView = new PullableRecyclerView(context);
            // Vertical linear layout by default.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView empty = new TextView(context);
            // Default text of the empty view, used until setEmptyView replaces it.
            empty.setText("暂无数据");
            emptyView = empty;
            errorView = new TextView(context);
            errorView.setText("加载失败，点击重试");
            // Both default views are centred and fill the frame; only one view is visible at a
            // time.
            for (TextView v : new TextView[]{empty, errorView}) {
                v.setGravity(Gravity.CENTER);
                addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // At first only the list is visible.
            showState(STATE_CONTENT);
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public int getState() {
            return state;
        }

        public void showState(int state) {
            this.state = state;
            // showState(STATE_ERROR) hides the list and the empty view and shows the error view.
            recyclerView.setVisibility(state == STATE_CONTENT ? VISIBLE : GONE);
            emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
            errorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        }

        public void setDefaultRetryClickListener(OnClickListener listener) {
            // Nothing happens on tap until a listener is given.
            errorView.setOnClickListener(listener);
        }

        void setEmptyView(View view) {
            // The old empty view is always detached, even if the new one is the same view.
            removeView(emptyView);
            emptyView = view;
            // A view that already has another parent is not moved here, but its visibility still
            // follows the state.
            if (view.getParent() == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // Applies the current state again, so in STATE_CONTENT the new view starts hidden.
            showState(state);
        }

        @Override
        public boolean canPullDown() {
            // In the empty or error state, a pull cannot start a refresh.
            return state == STATE_CONTENT && recyclerView.canPullDown();
        }

        @Override
        public boolean canPullUp() {
            // Unlike pulling down, this does not check the state.
            return recyclerView.canPullUp();
        }

        @Override
        public boolean getShouldInterceptTouchEvent() {
            // The touch interception flag lives on the inner list.
            return recyclerView.getShouldInterceptTouchEvent();
        }

        @Override
        public void setShouldInterceptTouchEvent(boolean intercept) {
            recyclerView.setShouldInterceptTouchEvent(intercept);
        }

        @Override
        public boolean shouldInterceptTouch(MotionEvent event) {
            return recyclerView.shouldInterceptTouch(event);
        }
    }
}
