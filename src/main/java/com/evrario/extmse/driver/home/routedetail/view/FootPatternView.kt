/*
 * Tiles one drawable bitmap horizontally at the top of the view, starting at the left edge and
 * running across its width. The resource is decoded on every draw and recycled once the row is
 * drawn.
 */
package com.evrario.extmse.driver.home.routedetail.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.evrario.extmse.driver.R

/**
 * 卡券底部的图案
 * 自定义横向平铺的View
 */
class FootPatternView
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint()
        var left = 0f
        val width = width
        var bitmap = BitmapFactory.decodeResource(
            resources,
            R.drawable.image_card_pattern_foot
        )
        val bitmapWidth = bitmap.getWidth()
        // One more tile than fits whole is counted so the last partial gap is covered, and the
        // inclusive range below adds one more. For example, width 100 and bitmap width 30 give
        // endIndex 4, which draws five tiles.
        val endIndex = width / bitmapWidth + 1
        for (i in 0..endIndex) {
            if (bitmap.isRecycled) {
                bitmap = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.image_card_pattern_foot
                )
            }
            canvas.drawBitmap(bitmap, left, 0f, paint)
            left += bitmapWidth.toFloat()
        }
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
