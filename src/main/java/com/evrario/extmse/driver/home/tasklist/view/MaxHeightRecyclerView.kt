/*
 * Lets a RecyclerView grow with its content only up to a set height. Once setMaxHeight gets a
 * positive value, onMeasure swaps the parent's height spec for an AT_MOST spec of that size. Zero
 * or less keeps the parent's spec.
 */
package com.evrario.extmse.driver.home.tasklist.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle)

    /**
     * Height cap in pixels. Zero, the default, means no cap.
     */
    private var maxHeightValue: Int = 0

    // Caps the measured height at maxHeightValue when one is set
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val effectiveHeightSpec = if (maxHeightValue > 0) {
            // This replaces the parent's spec outright, even an EXACTLY one. For example, with a
            // cap of 600, content needing 400 measures 400 and content needing 900 measures 600.
            MeasureSpec.makeMeasureSpec(maxHeightValue, MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, effectiveHeightSpec)
    }

    fun setMaxHeight(height: Int) {
        maxHeightValue = height
        invalidate()
    }
}
