package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner of the loading dialog: it turns while shown and is hidden otherwise.
 */
public class LoadingProgressView extends ProgressBar {
    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
