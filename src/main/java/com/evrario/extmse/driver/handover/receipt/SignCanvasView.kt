/*
 * Records one finger-drawn path with a thick black stroke on a white background and redraws it
 * after every touch event. onTouchEvent starts a subpath on down, adds smoothed quadratic segments
 * on move, and reports edit state through onEditListener. clear empties the path and reports
 * false. preX and preY hold the last point that produced a segment, and the touch handler and
 * addQuadSegment share them.
 */
package com.evrario.extmse.driver.handover.receipt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import kotlin.math.abs

class SignCanvasView : View {

    var preX = 0f
    var preY = 0f

    var path = Path()
    var paint = Paint()

    var onEditListener: ((Boolean) -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : super(context, attr, defStyle) {
        paint.color = Color.parseColor("#000000")
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        // Converts 18dp to pixels, so the line thickness stays similar across screen densities.
        paint.strokeWidth = dp2pxApp(18f).toFloat()
        isDrawingCacheEnabled = true
        this.setBackgroundColor(Color.parseColor("#ffffff"))
    }

    private fun startStroke(pX: Float, pY: Float) {
        path.moveTo(pX, pY)
    }

    // Only extends the stroke once the pointer moved more than 3px on either axis
    private fun addQuadSegment(preX: Float, preY: Float, pX: Float, pY: Float) {
        val dX = abs(pX - preX)
        val dY = abs(pY - preY)
        if (dX > 3f || dY > 3f) {
            // Uses the previous point as the control point and the midpoint as the end point. For
            // example, going from (0,0) to (10,4) ends the curve at (5,2), which smooths the joins
            // between segments.
            path.quadTo(preX, preY, (pX + preX) / 2, (pY + preY) / 2)
        }
    }


    private fun setEdited(edit: Boolean) {
        onEditListener?.invoke(edit)
    }

    fun clear() {
        path.reset()
        setEdited(false)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPath(path, paint)
        canvas?.save()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                preX = event.x
                preY = event.y
                startStroke(preX, preY)
            }
            MotionEvent.ACTION_MOVE -> {
                val pX = event.x
                val pY = event.y
                // The previous point advances only when a segment is added, so small moves
                // accumulate until the distance is large enough.
                if (abs(pX - preX) > 3f || abs(pY - preY) > 3f) {
                    addQuadSegment(preX, preY, pX, pY)
                    preX = pX
                    preY = pY
                }
                // Reports true on every move, even one too small to add a segment.
                setEdited(true)
            }
            MotionEvent.ACTION_UP -> {
                // On up, the final point is not added to the path; it only resets the previous
                // point.
                preX = event.x
                preY = event.y
            }
        }
        invalidate()
        return true
    }
}
