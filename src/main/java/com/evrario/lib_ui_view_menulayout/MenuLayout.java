package com.evrario.lib_ui_view_menulayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of numberPerLine equal-width cells, with deviderHorizontal pixels
 * between the cells of a row; each row is as tall as its tallest child.
 */
public class MenuLayout extends ViewGroup {
    private int numberPerLine = 1;
    private int deviderHorizontal = 0;

    public MenuLayout(Context context) {
        this(context, null);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getNumberPerLine() {
        return numberPerLine;
    }

    public void setNumberPerLine(int numberPerLine) {
        this.numberPerLine = Math.max(1, numberPerLine);
        requestLayout();
    }

    public void setDeviderHorizontal(int px) {
        deviderHorizontal = px;
        requestLayout();
    }

    private int cellWidth(int width) {
        return (width - getPaddingLeft() - getPaddingRight() - deviderHorizontal * (numberPerLine - 1)) / numberPerLine;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = Math.max(0, cellWidth(width));
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            visible++;
            if (visible % numberPerLine == 0) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        height += rowHeight;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = Math.max(0, cellWidth(r - l));
        int top = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int left = getPaddingLeft() + column * (cell + deviderHorizontal);
            child.layout(left, top, left + cell, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == numberPerLine) {
                column = 0;
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
