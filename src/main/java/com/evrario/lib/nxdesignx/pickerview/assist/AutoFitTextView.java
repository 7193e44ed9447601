/*
 * A text view that shrinks its text size until the text fits inside its padded box. On each size
 * or text change it measures the text with a StaticLayout at falling sizes, starting from the size
 * the view was created with. It applies the first size whose height fits, or the minimum. The
 * trials run on a separate TextPaint copy, so the view's own paint only changes when the result is
 * set.
 */
package com.evrario.lib.nxdesignx.pickerview.assist;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoFitTextView extends AppCompatTextView {
    /**
     * Both values are in pixels: they are compared with getTextSize and applied with
     * COMPLEX_UNIT_PX.
     */
    private static float MIN_TEXT_SIZE = 15;
    private static float DEFAULT_TEXT_SIZE = 50;

    private TextPaint textPaint;
    private float maxTextSize;
    private float minTextSize;

    public AutoFitTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void fitText(final String text, final int tagWidth, final int tagHeight) {
        // Do not resize if the view does not have dimensions
        if (tagWidth <= 0 || tagHeight <= 0) {
            return;
        }

        // Get the available size of the view
        final int textWidth = tagWidth - getPaddingLeft() - getPaddingRight();
        final int textHeight = tagHeight - getPaddingBottom() - getPaddingTop();

        final float textMultiplier = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getLineSpacingMultiplier() : 0.0F;
        final float textAdd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? getLineSpacingExtra() : 0.0F;

        // Start from the max text size
        float newTextSize = this.maxTextSize;

        // Modify the text size until it fits the height of the view, or until it is at the min. text size
        textPaint.setTextSize(newTextSize);
        int lines = 1;
        // Tries sizes one pixel apart, going down from maxTextSize. With max 50 and min 15, text
        // that never fits is measured at 50 down to 16 and ends at 15 without being measured
        // there.
        while (newTextSize > this.minTextSize) {
            final StaticLayout layout = new StaticLayout(
                    text,
                    textPaint,
                    textWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    textMultiplier,
                    textAdd,
                    true);
            // The check is strictly less than the available height. The fitting layout's line
            // count is kept to set the view's maximum lines.
            if (layout.getHeight() < textHeight) {
                lines = layout.getLineCount();
                break;
            }
            newTextSize -= 1;
            if (newTextSize <= this.minTextSize) {
                newTextSize = this.minTextSize;
                break;
            }

            textPaint.setTextSize(newTextSize);
        }
        // Only a multi-line fit changes the line settings. When the loop ends at the minimum,
        // lines stays 1 and any earlier settings remain.
        if (lines > 1) {
            this.setSingleLine(false);
            this.setMaxLines(lines);
            this.setEllipsize(TextUtils.TruncateAt.END);
        }
        // Set the text size to the newly discovered size
        setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    private void initialize() {
        textPaint = new TextPaint();
        textPaint.set(this.getPaint());
        this.maxTextSize = this.getTextSize();
        // A starting size at or below the minimum is replaced by 50 px, so the search always
        // starts above the minimum.
        if (this.maxTextSize <= MIN_TEXT_SIZE) {
            this.maxTextSize = DEFAULT_TEXT_SIZE;
        }
        this.minTextSize = MIN_TEXT_SIZE;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        Log.e("TagSizeChange", "new(" + w + "," + h + ") old(" + oldW + oldH + ")");
        if (w != oldW || h != oldH) {
            fitText(this.getText().toString(), w, h);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text,
                                 final int start,
                                 final int before,
                                 final int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth and getHeight are 0 before layout, so early text changes return at once, and
        // the fit happens later in onSizeChanged.
        fitText(text.toString(), this.getWidth(), this.getHeight());
    }
}
