/*
 * Implements a slide-to-confirm control. The constructor inflates R.layout.view_drag_button, hooks
 * ReleaseAction to the drag slider and creates a handler on the main looper. A release runs a
 * timed sequence on that handler that ends with the button shown again, and onScrollBtnToggle is
 * called partway through. The triggerEnabled flag is shared by the constructor, the release path
 * and the delayed runnables, and it blocks further releases until the sequence ends. setSlidable
 * switches the slider's sliding state and its background together.
 */
package com.evrario.extmse.driver.home.tasklist;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer;

import g.i_2;
import g.t;
import g.z.d.h_2;
import g.z.d.n;

import java.util.HashMap;

@i_2
public final class DragButtonView extends ConstraintLayout {
    /**
     * Optional callback, null until set; it runs on the main looper 200 ms after a release.
     */
    private g.z.c.a<t> onScrollBtnToggle;
    private final MainHandler mainHandler;
    /**
     * True while a release may start a new sequence; it starts true and stays false for the 300 ms
     * between a release and the button reappearing.
     */
    private boolean triggerEnabled;
    private HashMap _$_findViewCache;

    public DragButtonView(Context context) {
        this(context, null, 0, 6, null);
    }

    public DragButtonView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public DragButtonView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.triggerEnabled = true;
        n.c(context, "context");
        View.inflate(context, R.layout.view_drag_button, this);
        // A layout without dragSlideBtn leaves the view with no release listener, because the null
        // case skips registration.
        HorizontalDragSlideRightOperateContainer horizontalDragSlideRightOperateContainer = (HorizontalDragSlideRightOperateContainer) _$_findCachedViewById(ViewIds.dragSlideBtn);
        if (horizontalDragSlideRightOperateContainer != null) {
            horizontalDragSlideRightOperateContainer.setMOnReleasedListener(new ReleaseAction());
        }
        // The handler is bound to the main looper, so the delayed runnables run on the UI thread
        // whatever thread posted them.
        this.mainHandler = new MainHandler(Looper.getMainLooper());
    }

    /**
     * Static accessors through which the release path reads the handler and lifts the lock.
     */
    public static final MainHandler getMainHandler(DragButtonView dragButtonView) {
        return dragButtonView.mainHandler;
    }

    public static final void setTriggerEnabled(DragButtonView dragButtonView, boolean enabled) {
        dragButtonView.triggerEnabled = enabled;
    }

    // On release: hides and resets the slider, notifies the listener after 200 ms and re-enables it 100 ms later.
    @i_2
    final class ReleaseAction extends g.z.d.o implements g.z.c.a {
        ReleaseAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            release();
            return t.a;
        }

        /**
         * Worked timing: a release at 0 ms hides the slider at once, invokes the callback at 200
         * ms, and lifts the lock and shows the button at 300 ms; a second release at 150 ms finds
         * triggerEnabled false and does nothing.
         */
        public final void release() {
            if (DragButtonView.this.triggerEnabled) {
                // Clearing the flag first makes the sequence run once even if the slider reports
                // several releases in a row.
                DragButtonView.this.triggerEnabled = false;
                ConstraintLayout constraintLayout = (ConstraintLayout) DragButtonView.this._$_findCachedViewById(ViewIds.btnSlider);
                if (constraintLayout != null) {
                    // 8 is View.GONE, so the hidden button also gives up its layout space.
                    constraintLayout.setVisibility(8);
                }
                HorizontalDragSlideRightOperateContainer horizontalDragSlideRightOperateContainer = (HorizontalDragSlideRightOperateContainer) DragButtonView.this._$_findCachedViewById(ViewIds.dragSlideBtn);
                if (horizontalDragSlideRightOperateContainer != null) {
                    horizontalDragSlideRightOperateContainer.reset();
                }
                DragButtonView.getMainHandler(DragButtonView.this).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        g.z.c.a<t> onScrollBtnToggle = DragButtonView.this.getOnScrollBtnToggle();
                        if (onScrollBtnToggle != null) {
                            t result = onScrollBtnToggle.invoke();
                        }
                        // The re-enable step is posted from inside the first runnable, so its 100
                        // ms count starts only after the callback has returned.
                        DragButtonView.getMainHandler(DragButtonView.this).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                DragButtonView.setTriggerEnabled(DragButtonView.this, true);
                                DragButtonView.this.showButton();
                            }
                        }, 100);
                    }
                }, 200);
            }
        }
    }

    // Bits set in mask replace the attribute set (2) and the style attribute (4) with their defaults.
    public DragButtonView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, h_2 marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Memoizes findViewById per id; a null result is stored but looks the same as a miss, so it is
     * looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public final void setSliderBackground(int resId) {
        _$_findCachedViewById(ViewIds.sliderBg).setBackgroundResource(resId);
    }

    public final void setSliderText(String text) {
        n.c(text, "text");
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.tvSlider);
        n.b(textView, "tvSlider");
        textView.setText(text);
    }

    public final void showButton() {
        ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(ViewIds.btnSlider);
        if (constraintLayout != null) {
            // 0 is View.VISIBLE; the call does nothing when the layout has no btnSlider.
            constraintLayout.setVisibility(0);
        }
    }

    public final g.z.c.a<t> getOnScrollBtnToggle() {
        return this.onScrollBtnToggle;
    }

    public final boolean getSlidable() {
        return ((HorizontalDragSlideRightOperateContainer) _$_findCachedViewById(ViewIds.dragSlideBtn)).getSlidable();
    }

    public final void setOnScrollBtnToggle(g.z.c.a<t> onScrollBtnToggle) {
        this.onScrollBtnToggle = onScrollBtnToggle;
    }

    public final void setSlidable(boolean slidable) {
        ((HorizontalDragSlideRightOperateContainer) _$_findCachedViewById(ViewIds.dragSlideBtn)).setSlidable(slidable);
        // The background follows the flag: true uses bg_slider_confirm_arrive and false uses
        // shape_slide_button_disable.
        setSliderBackground(slidable ? R.drawable.bg_slider_confirm_arrive : R.drawable.shape_slide_button_disable);
    }
}
