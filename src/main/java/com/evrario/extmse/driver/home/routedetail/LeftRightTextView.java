/*
 * Builds a row of two text views from R.layout.view_left_right_text and, when an attribute set is
 * given, fills in the left text, an end drawable with its padding, and the right text from XML
 * attributes. Afterwards, setters restyle each side: text, color, bold, end drawables and a click
 * listener on the right side. Every child lookup goes through _$_findCachedViewById, whose map is
 * filled lazily and shared by the constructor and all setters.
 */
package com.evrario.extmse.driver.home.routedetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.StyleableAttrs;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.util.DensityUtil;

import g.i_2;
import g.t;
import g.z.d.h_2;
import g.z.d.n;

import java.util.HashMap;

@i_2
public final class LeftRightTextView extends ConstraintLayout {
    private HashMap _$_findViewCache;

    /**
     * Passes mask 6 (2 | 4), so the attribute set falls back to null and the style attribute to 0.
     */
    public LeftRightTextView(Context context) {
        this(context, null, 0, 6, null);
    }

    /**
     * Mask 4 keeps the given attribute set and only resets the style attribute to 0.
     */
    public LeftRightTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public LeftRightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        n.c(context, "context");
        // The layout is inflated before any lookup, because leftTextView and rightTextView only
        // exist after this call.
        View.inflate(context, R.layout.view_left_right_text, this);
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.LeftRightTextView);
            // Indices 0 and 3 hold the left and right texts, 1 holds the end drawable and 2 its
            // padding; a missing dimension reads as 0.0f.
            CharSequence text = obtainStyledAttributes.getText(0);
            CharSequence text2 = obtainStyledAttributes.getText(3);
            Drawable drawable = obtainStyledAttributes.getDrawable(1);
            float dimension = obtainStyledAttributes.getDimension(2, 0.0f);
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.leftTextView);
            n.b(textView, "leftTextView");
            textView.setText(text);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its intrinsic size first; a null drawable skips this and clears the end slot.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            ((TextView) _$_findCachedViewById(ViewIds.leftTextView)).setCompoundDrawables(null, null, drawable, null);
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.leftTextView);
            n.b(textView2, "leftTextView");
            // The float is truncated toward zero, so 7.8 px of padding becomes 7.
            textView2.setCompoundDrawablePadding((int) dimension);
            TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.rightTextView);
            n.b(textView3, "rightTextView");
            textView3.setText(text2);
            // The TypedArray is recycled only after all four reads.
            obtainStyledAttributes.recycle();
        }
    }

    // Bits set in mask replace the attribute set (2) and the style attribute (4) with their defaults.
    public LeftRightTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, h_2 marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Checks the map first and falls back to findViewById, storing the result; a missing view is
     * stored as null, which the next get cannot tell from a miss, so it is searched again on every
     * call.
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

    public final TextView getLeftTextView() {
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.leftTextView);
        n.b(textView, "leftTextView");
        return textView;
    }

    @SuppressLint({"ResourceType"})
    public final void setLeftRightDrawableEnd(int resId) {
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.leftTextView);
        // The new drawable gets its intrinsic bounds and replaces whatever end drawable the
        // attributes set, keeping the padding the constructor applied.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        t unit = t.a;
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    public final void setLeftText(String text) {
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.leftTextView);
        n.b(textView, "leftTextView");
        textView.setText(text);
    }

    /**
     * colorRes is a color resource id resolved through getResources(), not a packed color value.
     */
    @SuppressLint({"ResourceType"})
    public final void setLeftTextColor(int colorRes) {
        ((TextView) _$_findCachedViewById(ViewIds.leftTextView)).setTextColor(getResources().getColor(colorRes));
    }

    public final void setLeftTextStyle(boolean bold) {
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.leftTextView);
        n.b(textView, "leftTextView");
        TextPaint paint = textView.getPaint();
        n.b(paint, "leftTextView.paint");
        // Bold is faked on the paint of leftTextView rather than by changing its typeface.
        paint.setFakeBoldText(bold);
    }

    /**
     * Only rightTextView receives the listener, so taps on the left text are not handled here.
     */
    public final void setRightClickListener(View.OnClickListener onClickListener) {
        n.c(onClickListener, "onClickListener");
        ((TextView) _$_findCachedViewById(ViewIds.rightTextView)).setOnClickListener(onClickListener);
    }

    @SuppressLint({"ResourceType"})
    public final void setRightColor(int colorRes) {
        ((TextView) _$_findCachedViewById(ViewIds.rightTextView)).setTextColor(getResources().getColor(colorRes));
    }

    @SuppressLint({"ResourceType"})
    public final void setRightImage(int resId) {
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.rightTextView);
        n.b(textView, "rightTextView");
        // Each call sets the right side's drawable padding to DensityUtil.dp(5.0f) before placing
        // the bounded drawable at its end.
        textView.setCompoundDrawablePadding(DensityUtil.dp(5.0f));
        TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.rightTextView);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        t unit = t.a;
        textView2.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Taking a CharSequence lets styled spans pass through to the view unchanged.
     */
    public final void setRightText(CharSequence charSequence) {
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.rightTextView);
        n.b(textView, "rightTextView");
        textView.setText(charSequence);
    }
}
