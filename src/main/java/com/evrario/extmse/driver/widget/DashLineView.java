/*
 * Draws a single dashed line through the middle of the view, horizontal or vertical, with a stroke
 * as thick as the view. The three-argument constructor reads dash, gap, color and orientation from
 * layout attributes and sets up the paint once. onDraw then rebuilds the path from the current
 * width and height on every pass, so the line follows any resize.
 */
package com.evrario.extmse.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evrario.extmse.driver.StyleableAttrs;
import com.evrario.extmse.driver.util.DensityUtil;

import common.ui.base.widget.util.DimenUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DashLineView extends View {

    private float dashLength;
    private int orientation;
    private float gapLength;
    private int color;
    private final Paint paint;
    private final Path path;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public DashLineView(Context context) {
        this(context, null, 0, 6, null);
    }

    public DashLineView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    // Default-argument constructor: bit 2 drops the attributes, bit 4 the default style.
    public DashLineView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public DashLineView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Both lengths start at -1, and an attribute left out of the layout leaves them at that
        // value.
        this.dashLength = -1.0f;
        this.gapLength = -1.0f;
        this.color = getResources().getColor(17170445);
        this.paint = new Paint(1);
        this.path = new Path();
        // Paint style, color and dash effect are set only when attributes are supplied. A view
        // built without them keeps the default Paint style and color and has no dash effect.
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.DashLineView, defStyleAttr, 0);
            // Float.MIN_VALUE marks a missing attribute. A value that is found is already in
            // pixels and is used as it is.
            float dimension = obtainStyledAttributes.getDimension(2, Float.MIN_VALUE);
            if (dimension != Float.MIN_VALUE) {
                this.dashLength = dimension;
            }
            float dimension2 = obtainStyledAttributes.getDimension(1, Float.MIN_VALUE);
            if (dimension2 != Float.MIN_VALUE) {
                this.gapLength = dimension2;
            }
            int color = obtainStyledAttributes.getColor(0, Integer.MIN_VALUE);
            if (color != Integer.MIN_VALUE) {
                this.color = color;
            }
            // Orientation defaults to 0, which onDraw treats as horizontal; any other value draws
            // a vertical line.
            this.orientation = obtainStyledAttributes.getInt(3, 0);
            obtainStyledAttributes.recycle();
            Paint paint = this.paint;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(this.color);
            paint.setPathEffect(new DashPathEffect(new float[]{this.dashLength, this.gapLength}, 0.0f));
        }
    }

    public final int getOrientation() {
        return this.orientation;
    }

    /**
     * Only stores the value and triggers no redraw, so the change appears at the next onDraw.
     */
    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is reused across draws, so it must be reset here or segments from earlier
        // passes would be drawn again.
        this.path.reset();
        if (this.orientation == 0) {
            // Example: a 100 by 4 view gets a stroke 4 wide running from (0, 2) to (100, 2), so
            // the stroke covers the full height.
            this.paint.setStrokeWidth((float) getHeight());
            this.path.moveTo(0.0f, ((float) getHeight()) * 0.5f);
            this.path.lineTo((float) getWidth(), ((float) getHeight()) * 0.5f);
        } else {
            this.paint.setStrokeWidth((float) getWidth());
            this.path.moveTo(((float) getWidth()) * 0.5f, 0.0f);
            this.path.lineTo(((float) getWidth()) * 0.5f, (float) getHeight());
        }
        canvas.drawPath(this.path, this.paint);
    }
}
