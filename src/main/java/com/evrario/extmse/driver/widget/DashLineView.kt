/*
 * Draws one dashed line across the view: horizontally through the middle of its height when
 * orientation is 0, and vertically through the middle of its width otherwise. Dash length, gap,
 * colour and orientation come from the DashLineView styled attributes at construction, where the
 * paint is also set up. onDraw only rebuilds the path for the current size.
 */
package com.evrario.extmse.driver.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.evrario.extmse.driver.R.styleable as StyleableAttrs
import com.evrario.extmse.driver.util.px2dp
import com.evrario.extmse.driver.util.dp2px

class DashLineView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var dashLength = -1f
    private var gapLength = -1f
    private var lineColor = resources.getColor(android.R.color.transparent)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    var orientation = 0

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, StyleableAttrs.DashLineView, defStyleAttr, 0)
            // 按 DashLineView 样式属性的下标读取
            var dropdownDashLength = typedArray.getDimension(StyleableAttrs.DashLineView_dashLineLength, kotlin.Float.MIN_VALUE)
            if (dropdownDashLength != kotlin.Float.MIN_VALUE) {
                // Stored in dp and turned back into pixels when the path effect is built.
                dashLength = context.px2dp(dropdownDashLength.toInt()).toFloat()
            }
            val dropdownGapLength = typedArray.getDimension(StyleableAttrs.DashLineView_dashLineGap, kotlin.Float.MIN_VALUE)
            if (dropdownGapLength != kotlin.Float.MIN_VALUE) {
                gapLength = context.px2dp(dropdownGapLength.toInt()).toFloat()
            }
            val dropdownColor = typedArray.getColor(StyleableAttrs.DashLineView_dashLineColor, Int.MIN_VALUE)
            if (dropdownColor != Int.MIN_VALUE) {
                lineColor = dropdownColor
            }
            orientation = typedArray.getInt(StyleableAttrs.DashLineView_dashLineOrientation, 0)
            typedArray.recycle()

            paint.style = Paint.Style.STROKE
            paint.color = lineColor
            // One dash and one gap in pixels, repeated along the path starting at phase 0.
            paint.pathEffect = DashPathEffect(floatArrayOf(context.dp2px(dashLength).toFloat(), context.dp2px(gapLength).toFloat()), 0f)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        if (orientation == 0) {
            // The stroke is as thick as the view is tall and centred on it, so a 4 px high view
            // gets a 4 px stroke at y = 2 that fills its whole height.
            paint.strokeWidth = (height).toFloat()
            path.moveTo(0f, height * 0.5F)
            path.lineTo(width.toFloat(), height * 0.5F)
        } else {
            paint.strokeWidth = (width).toFloat()
            path.moveTo(width * 0.5F, 0f)
            path.lineTo(width * 0.5F, height.toFloat())
        }
        canvas.drawPath(path, paint)
    }

    companion object
}
