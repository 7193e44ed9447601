/*
 * Stacks a centred TextView and a small red square at the top end corner inside a FrameLayout.
 * setCount shows the square for counts above zero and hides it otherwise; the number itself is
 * never shown.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tab label with a red dot at its top right corner, shown while the count is above zero.
 */
public class DotTextView extends FrameLayout {
    private final TextView mTextView;
    private final View mDotView;

    public DotTextView(Context context) {
        this(context, null);
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mDotView = new View(context);
        // Opaque red, since the alpha byte is FF.
        mDotView.setBackgroundColor(0xFFE02020);
        // 6dp rounded to pixels: at density 3, 18 + 0.5 gives 18.
        int size = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
        // Added after the text, so the dot is drawn over it.
        addView(mDotView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // Hidden until setCount receives a positive count.
        mDotView.setVisibility(GONE);
    }

    public TextView getmTextView() {
        return mTextView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setCount(int count) {
        // Zero and negative counts both hide the dot.
        mDotView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public boolean isDotShown() {
        return mDotView.getVisibility() == VISIBLE;
    }

    public void setTextDrawableTop(Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the intrinsic size is used.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // Null removes the top drawable; the other three sides are cleared either way.
        mTextView.setCompoundDrawables(null, drawable, null, null);
    }
}
