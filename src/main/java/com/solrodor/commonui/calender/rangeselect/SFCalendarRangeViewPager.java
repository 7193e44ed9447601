/*
 * A ViewPager that can block horizontal drags in one direction, chosen by setScrollType. With
 * BOTH, touches pass through unchanged. With NONE, every touch is consumed before it reaches the
 * pager. The one-way modes compare each move with the last accepted x and drop moves the other
 * way.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SFCalendarRangeViewPager extends ViewPager {
    public enum ScrollType{
        NONE, BOTH, LEFT_ONLY,RIGHT_ONLY
    }

    private float  lastTouchX;
    /**
     * Starts as RIGHT_ONLY in both constructors, so only rightward finger moves pass until
     * setScrollType changes it.
     */
    private ScrollType scrollType;


    public SFCalendarRangeViewPager(Context context) {
        super(context);
        scrollType = ScrollType.RIGHT_ONLY;
    }

    public SFCalendarRangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollType = ScrollType.RIGHT_ONLY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(scrollType == ScrollType.BOTH){
            return super.dispatchTouchEvent(ev);
        }
        else if(scrollType == ScrollType.RIGHT_ONLY){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move whose x is less than the last accepted x is consumed, and lastTouchX
                    // is left unchanged. So a drag from 300 to 280 is dropped, and the next move
                    // is still compared with 300.
                    if(ev.getX() - lastTouchX < 0){
                        return true;
                    }
                    lastTouchX = ev.getX();
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
        else if(scrollType == ScrollType.LEFT_ONLY){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The mirror of the check above: a move with a larger x than the last accepted
                    // one is consumed.
                    if(ev.getX() - lastTouchX > 0){
                        return true;
                    }
                    lastTouchX = ev.getX();
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
        else if (scrollType == ScrollType.NONE){
            // Consuming every event here means the pager neither scrolls nor passes touches to its
            // pages.
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public void setScrollType(ScrollType scrollType){
        this.scrollType = scrollType;
    }
}
