/*
 * Scroll view whose height is measured against a 230dp AT_MOST limit, converted to pixels by
 * DialogHelper.dpToPx.
 */
package com.evrario.lib.nxdesign.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

/**
 * The parent's height spec is ignored, so even an EXACTLY spec yields at most the cap.
 */
internal class MaxHeightScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * 本类中给它最大的高度，那么scrollView在超过这个高度时，会自动滚动。
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 可滚动最大的高度
        super.onMeasure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(DialogHelper.dpToPx(230f), View.MeasureSpec.AT_MOST)
        )
    }
}
