/*
 * Draws a header strip by decoding one pattern bitmap from resources on every draw pass and tiling
 * it from left to right along the top edge. At the end of the pass it recycles the bitmap, so the
 * next draw decodes it again.
 */
package com.evrario.extmse.driver.home.routedetail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.evrario.extmse.driver.R

class HeaderPatternView(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint()
        val width = width

        var bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.image_card_pattern_header)
        val bitmapWidth = bitmap.width
        // The bitmap width is the divisor here, so the pattern must be wider than zero. With a
        // width of 1000 and a 300-pixel bitmap, 1000/300+1 = 4, and the inclusive loop draws five
        // tiles at x = 0, 300, 600, 900 and 1200.
        val count = width / bitmapWidth + 1
        var x = 0F
        // 横向平铺图案，位图被回收时重新解码
        for (i in 0..count) {
            if (bitmap.isRecycled) {
                bitmap = BitmapFactory.decodeResource(resources, R.drawable.image_card_pattern_header)
            }
            canvas.drawBitmap(bitmap, x, 0F, paint)
            x += bitmapWidth.toFloat()
        }
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}
