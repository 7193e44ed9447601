/*
 * offset holds the drag distance in pixels not yet turned into a row change; each move steps
 * currentItem by whole rows and takes those rows back out of offset. onDraw places every row at
 * the view's centre plus its row distance plus offset, so the items follow the finger. On release
 * the wheel rounds to the nearest row, clears offset and tells the listener.
 */
package com.solrodor.sdk_login.ui.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: five rows show, the middle row is the selection. Dragging moves the
 * items; on release the wheel settles on the nearest row and reports it.
 */
public class LoopView extends View {
    public interface LoopListener {
        void onItemSelected(int position);
    }

    private static final int VISIBLE = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private LoopListener loopListener;
    private int currentItem;
    private float offset;
    private float lastY;
    /**
     * 2.4 times the 16 sp text size; at density 3 the text is 48 px, a row is 115.2 px and
     * onMeasure asks for five rows, 576 px.
     */
    private final float rowHeight;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextSize(sp);
        paint.setTextAlign(Paint.Align.CENTER);
        rowHeight = sp * 2.4f;
    }

    public void setArrayList(List<String> list) {
        items = new ArrayList<>(list);
        // A shorter list pulls the selection back onto its last item; an empty list leaves it at
        // 0.
        if (currentItem >= items.size()) {
            currentItem = Math.max(0, items.size() - 1);
        }
    }

    public void setCurrentItem(int position) {
        // On an empty list min gives -1 and max lifts it to 0.
        currentItem = Math.max(0, Math.min(position, items.size() - 1));
        offset = 0;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void refreshItems() {
        invalidate();
    }

    public void setLoopListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (rowHeight * VISIBLE), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        // Rows -3 to 3 are drawn, one beyond the five visible on each side, so items coming in
        // during a drag appear before they are fully in view.
        for (int row = -VISIBLE / 2 - 1; row <= VISIBLE / 2 + 1; row++) {
            int index = currentItem + row;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = center + row * rowHeight + offset;
            // The middle row is black only while the drag is under half a row.
            paint.setColor(row == 0 && Math.abs(offset) < rowHeight / 2 ? Color.BLACK : Color.GRAY);
            // Shifting the baseline by half of ascent plus descent centres the glyphs on y.
            canvas.drawText(items.get(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With rowHeight 100, offset 250 and currentItem 5, rows is 2, target is 3 and
                // offset drops to 50; dragging down moves to earlier items. At the ends target is
                // clamped, and only the rows actually moved are taken out of offset.
                int rows = (int) (offset / rowHeight);
                if (rows != 0) {
                    int target = Math.max(0, Math.min(items.size() - 1, currentItem - rows));
                    offset -= (currentItem - target) * rowHeight;
                    currentItem = target;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An offset past half a row moves one more step, e.g. offset 60 with rowHeight 100
                // selects currentItem - 1.
                if (Math.abs(offset) > rowHeight / 2) {
                    currentItem = Math.max(0, Math.min(items.size() - 1, currentItem - (offset > 0 ? 1 : -1)));
                }
                offset = 0;
                invalidate();
                // The listener is told on every release, even if the item did not change, but
                // never for an empty list.
                if (loopListener != null && !items.isEmpty()) {
                    loopListener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
