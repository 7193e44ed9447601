/*
 * Shows a window of visibleItems rows from the adapter around currentItem, and rebuilds that
 * window whenever the adapter, the row count or the current item changes. Touches are taken from
 * the rows and turned into whole-row steps of setCurrentItem, which clamps the index and tells the
 * changing listeners. Scrolling listeners hear only when a touch starts and ends. Rows the adapter
 * leaves unfilled are blank views kept in empties, so they are reused as blanks and never passed
 * back to the adapter.
 */
package com.solrodor.libwheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import com.solrodor.libwheelview.adapter.WheelViewAdapter;
import java.util.ArrayList;

/**
 * A vertical wheel: visibleItems rows of the adapter's item views with the current item in the
 * middle. Dragging by one row height moves the current item by one; lifting the finger ends the
 * scroll.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final java.util.HashSet<View> empties = new java.util.HashSet<>();
    private float lastY;
    /**
     * Finger travel not yet turned into a step, in pixels; it is positive when the finger moved
     * up.
     */
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuild();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (kept within the items) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) return;
        // With 10 items, index 12 becomes 9 and -3 becomes 0. An index equal to the current one
        // returns early, so listeners hear only real changes.
        int next = Math.max(0, Math.min(index, count - 1));
        if (next == currentItem) return;
        int old = currentItem;
        currentItem = next;
        rebuild();
        // Listeners run from a copy of the list, so one may add a listener while being told.
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, next);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Lays out the rows around the current item, handing the adapter the row views to reuse. */
    private void rebuild() {
        View[] old = new View[getChildCount()];
        for (int r = 0; r < old.length; r++) old[r] = getChildAt(r);
        removeAllViews();
        if (viewAdapter == null) return;
        for (int r = 0; r < visibleItems; r++) {
            View reuse = r < old.length && !empties.contains(old[r]) ? old[r] : null;
            // Row r asks for index currentItem - visibleItems/2 + r. With 5 rows and current item
            // 0 the indexes run from -2 to 2, so the first two lie outside the items.
            View item = viewAdapter.getItem(currentItem - visibleItems / 2 + r, reuse, this);
            if (item == null) {
                // A null row becomes a blank view one row high so the wheel keeps its height, and
                // an earlier blank in this slot is reused.
                item = r < old.length && empties.contains(old[r]) ? old[r] : new View(getContext());
                item.setMinimumHeight(rowHeight());
                empties.add(item);
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int rowHeight() {
        View middle = getChildAt(visibleItems / 2);
        int h = middle == null ? 0 : middle.getHeight();
        // If the middle row is absent or not yet laid out, its height is 0 and the row height
        // falls back to 40 dp.
        return h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The wheel takes every touch from its rows, so row views get no clicks.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += lastY - event.getY();
                lastY = event.getY();
                int row = rowHeight();
                // With 120 px rows, a 250 px upward drag moves two items on and leaves 10 px. At
                // either end the index is clamped, but the travel is still used up.
                while (dragged >= row) { dragged -= row; setCurrentItem(currentItem + 1); }
                while (dragged <= -row) { dragged += row; setCurrentItem(currentItem - 1); }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(this);
                return true;
            default:
                return true;
        }
    }
}
