/*
 * Builds a title bar inside a FrameLayout from three views: a left TextView used as the back
 * button, a centred single-line title, and a DotTextView on the right that can show a red dot. The
 * side views fill the bar's height and get 12dp of horizontal padding. attrs go only to the
 * FrameLayout, and every setter forwards to one of the three views.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The title bar of a page: a back button on the left, the title in the middle and a text
 * button on the right.
 */
public class TitleView extends FrameLayout {
    private final TextView mLeftView;
    private final TextView mMidView;
    private final DotTextView mRightView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp rounded to pixels: at density 2, 24 + 0.5 gives 24.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
        mLeftView = new TextView(context);
        mLeftView.setText("\u2039");
        // Sized in dp, so the glyph ignores the user's font scale.
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f);
        mLeftView.setGravity(Gravity.CENTER);
        mLeftView.setPadding(padding, 0, padding, 0);
        // Full height, so the whole height of the bar at the start edge can be tapped.
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        mMidView = new TextView(context);
        // The title stays on one line.
        mMidView.setSingleLine();
        mMidView.setGravity(Gravity.CENTER);
        // Centred on the whole bar, whatever the widths of the side views.
        addView(mMidView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRightView = new DotTextView(context);
        mRightView.setPadding(padding, 0, padding, 0);
        // Full height at the end edge, with the same padding as the left view.
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public TextView getmMidView() {
        return mMidView;
    }

    public DotTextView getmRightView() {
        return mRightView;
    }

    public void setTitle(CharSequence title) {
        mMidView.setText(title);
    }

    public CharSequence getTitle() {
        return mMidView.getText();
    }

    public void setTitleText(CharSequence title) {
        // Another name for setTitle.
        setTitle(title);
    }

    public void setMidText(int resId) {
        // Takes a string resource id.
        mMidView.setText(resId);
    }

    public void setTitleTextColor(int color) {
        mMidView.setTextColor(color);
    }

    public void setLeftTextBg(int resId) {
        // Takes a drawable resource id for the back button's background.
        mLeftView.setBackgroundResource(resId);
    }

    public void setLeftClickListener(OnClickListener listener) {
        // No click action is set by default, so the back button does nothing until a listener is
        // given.
        mLeftView.setOnClickListener(listener);
    }

    public void setRightText(CharSequence text) {
        mRightView.setText(text);
    }

    public void setRightTextColor(int color) {
        // Colours the inner text only, not the dot.
        mRightView.getmTextView().setTextColor(color);
    }

    public void setRightClickListener(OnClickListener listener) {
        // The listener is on the whole DotTextView, padding included.
        mRightView.setOnClickListener(listener);
    }
}
