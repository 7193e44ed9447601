/*
 * ViewPager that can allow swipes in one direction only, by consuming touch moves the other way
 * before the pager sees them. setScrollType picks the mode, and RIGHT_ONLY is in force until
 * SFCalendarView changes it.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SFCalendarViewPager extends ViewPager {

    public SFCalendarViewPager(Context context) {
        super(context);
    }

    public SFCalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ScrollType scrollType = ScrollType.RIGHT_ONLY;
    /**
     * X of the last down or accepted move. Blocked moves leave it unchanged, so the block holds
     * until the finger passes back beyond it.
     */
    private float lastTouchX = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollType == ScrollType.BOTH) {
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.RIGHT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For example, after a down at x=100, a move to 90 returns true unseen by the
                    // pager and keeps 100; a move to 120 passes through and stores 120.
                    if (ev.getX() - lastTouchX < 0) {
                        return true;
                    } else {
                        lastTouchX = ev.getX();
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.LEFT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ev.getX() - lastTouchX > 0) {
                        return true;
                    } else {
                        lastTouchX = ev.getX();
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.NONE) {
            // NONE consumes every event, so taps on day cells are lost too.
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public enum ScrollType {
        NONE, BOTH, LEFT_ONLY, RIGHT_ONLY
    }

    public void setScrollType(ScrollType scrollType) {
        this.scrollType = scrollType;
    }
}
