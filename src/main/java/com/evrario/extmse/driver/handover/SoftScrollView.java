/*
 * Extends NestedScrollView so that, during one touch gesture, it stops claiming the event stream
 * once the finger has moved further sideways than up or down in total. Intercept decisions rest on
 * four float fields shared across calls: they are reset on the down event, accumulated on each
 * move, then compared.
 */
package com.evrario.extmse.driver.handover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class SoftScrollView extends NestedScrollView {
    private float xDistance;
    private float xLast;
    private float yDistance;
    private float yLast;

    public SoftScrollView(Context context) {
        this(context, null, 0, 6, null);
    }

    public SoftScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public SoftScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Default-argument bridge: bit 2 of mask drops attributeSet to null and bit 4 drops
     * defStyleAttr to 0, so the one-argument constructor's mask 6 yields (context, null, 0).
     */
    public SoftScrollView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final float getXDistance() {
        return this.xDistance;
    }

    public final float getXLast() {
        return this.xLast;
    }

    public final float getYDistance() {
        return this.yDistance;
    }

    public final float getYLast() {
        return this.yLast;
    }

    // Drags that travel further horizontally than vertically are left to the children
    @Override // android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "ev");
        int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; every other action, such as up or cancel,
        // goes straight to the superclass with the counters untouched.
        if (action != 0) {
            if (action == 2) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Totals are sums of absolute steps, not net displacement: moves of (+3, +1) then
                // (-2, +2) give xDistance 5 and yDistance 3, so that move returns false; equal
                // totals fall through to the superclass.
                this.xDistance += Math.abs(x - this.xLast);
                this.yDistance += Math.abs(y - this.yLast);
                this.xLast = x;
                this.yLast = y;
                if (this.xDistance > this.yDistance) {
                    return false;
                }
            }
        } else {
            this.xDistance = 0.0f;
            this.yDistance = 0.0f;
            this.xLast = motionEvent.getX();
            this.yLast = motionEvent.getY();
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public final void setXDistance(float value) {
        this.xDistance = value;
    }

    public final void setXLast(float value) {
        this.xLast = value;
    }

    public final void setYDistance(float value) {
        this.yDistance = value;
    }

    public final void setYLast(float value) {
        this.yLast = value;
    }
}
