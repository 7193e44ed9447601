/*
 * A layout that flips an expanded flag on each tap and swaps the text and arrow icon of its descTv
 * child to match. The inflated layout supplies that child. setExpendListener installs the click
 * handler that flips and reports the flag. findViewCached keeps found views so later clicks skip
 * the hierarchy search. setExpend changes the flag without updating the label.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import app.resources.ResourceUtils;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ExpendView extends ConstraintLayout {
    private boolean expend;
    private HashMap viewCache;

    public ExpendView(Context context, AttributeSet attributeSet) {
        // Mask 4 sets only bit 4, so the XML attributes are kept and defStyleAttr falls back to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public ExpendView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Inflating into this view attaches the layout as children, so descTv can be found later.
        View.inflate(context, R.layout.view_expend, this);
    }

    // Applies default values for the arguments flagged in the mask.
    public ExpendView(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attributeSet, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final boolean getExpend() {
        return this.expend;
    }

    public final void setExpend(boolean expend) {
        this.expend = expend;
    }

    public final void setExpendListener(final Function1<? super Boolean, Unit> listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The state is read before it is flipped. For example, when the flag is false, a
                // tap shows the up-arrow label, the flag becomes true and the listener receives
                // true.
                if (ExpendView.this.getExpend()) {
                    ((TextView) ExpendView.this.findViewCached(ViewIds.descTv)).setText("更多");
                    ((TextView) ExpendView.this.findViewCached(ViewIds.descTv)).setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, ResourceUtils.INSTANCE.getDrawable(R.drawable.icon_arrow_down_2), (Drawable) null);
                } else {
                    ((TextView) ExpendView.this.findViewCached(ViewIds.descTv)).setText("收起");
                    ((TextView) ExpendView.this.findViewCached(ViewIds.descTv)).setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, ResourceUtils.INSTANCE.getDrawable(R.drawable.icon_arrow_up_2), (Drawable) null);
                }
                ExpendView.this.setExpend(!ExpendView.this.getExpend());
                // With a null listener the label and flag still toggle, and only the callback is
                // skipped.
                if (listener != null) {
                    listener.invoke(ExpendView.this.getExpend());
                }
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
            }
        });
    }

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null lookup is stored too, but get then returns null, so an id that is not found is
        // searched for again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }
}
