/*
 * Places a label and a count side by side, centred in a LinearLayout. setCount writes the number
 * and hides the count for zero or less, and showHighlight makes the count red and bold.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab label followed by its count,; a count of 0 or less hides the count.
 */
public class TabCountView extends LinearLayout {
    private final TextView mTextView;
    private final TextView mCountView;

    public TabCountView(Context context) {
        this(context, null);
    }

    public TabCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mTextView = new TextView(context);
        mCountView = new TextView(context);
        addView(mTextView);
        addView(mCountView);
        // Hidden until setCount receives a positive count.
        mCountView.setVisibility(GONE);
    }

    public TextView getmTextView() {
        return mTextView;
    }

    public TextView getmCountView() {
        return mCountView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setCount(int count) {
        // The text is set even when hidden, so setCount(0) stores "0" behind a gone view.
        mCountView.setText(String.valueOf(count));
        mCountView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /** Marks the tab for attention: its count turns red and bold. */
    public void showHighlight() {
        // Opaque red, since the alpha byte is FF.
        mCountView.setTextColor(0xFFE02020);
        // Fake bold is drawn by the paint, so no bold typeface is needed.
        mCountView.getPaint().setFakeBoldText(true);
    }

    public void hideHighlight() {
        // Resets only the bold.
        mCountView.getPaint().setFakeBoldText(false);
    }

    public void setTextDrawableTop(Drawable drawable) {
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is used.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // Null removes the top drawable; the other three sides are cleared either way.
        mTextView.setCompoundDrawables(null, drawable, null, null);
    }
}
