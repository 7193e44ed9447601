/*
 * Draws an image clipped to a rectangle with corners rounded by 10 px.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val cornerRadius = 10
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt on each draw so it follows the current width and height. The clip is
        // applied before super.onDraw, so the image is drawn inside it.
        val path = Path()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
