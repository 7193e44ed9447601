/*
 * A ViewPager whose flag, when false, stops it from intercepting or handling touches, so swipes
 * reach its children and parents while setCurrentItem still changes pages.
 */
package com.solrodor.commonui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; pages can still be selected in code.
 */
public class ScrollableViewPager extends ViewPager {
    /**
     * Swiping is on until set otherwise.
     */
    private boolean scrollable = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean canScroll) {
        scrollable = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, super is not called, so the pager never starts a drag.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed.
        return scrollable && super.onTouchEvent(ev);
    }
}
