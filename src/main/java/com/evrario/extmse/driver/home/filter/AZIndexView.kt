/*
 * Draws the letters A to Z top to bottom as a side index and reports the letter under the user's
 * finger through onSectionChanged. onDraw sets unitHeight, the height of one letter row, and
 * onTouchEvent uses the same value to turn a touch y into a letter. So the view needs a first draw
 * before touches map correctly.
 */
package com.evrario.extmse.driver.home.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evrario.extmse.driver.util.DensityUtils

class AZIndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    val paint = Paint()

    var unitHeight = 0
    var onSectionChanged: ((String) -> Unit)? = null

    init {
        paint.color = Color.parseColor("#999999")
        paint.textSize = DensityUtils.dp2pxApp(10f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {

        if (unitHeight == 0) {
            // Set only once from the measured height, so a later size change keeps the old row
            // height. For example, a height of 520 gives 20 per letter, and a touch at y=45 maps
            // to 45/20+65=67, which is 'C'.
            unitHeight = measuredHeight / 26
        }
        var i = 65
        while (i <= 90) {
            // The baseline of letter i sits at the bottom of its row, so 'A' is drawn in band 0 to
            // unitHeight, the same band the touch math maps to 'A'.
            canvas.drawText("" + i.toChar(), 5f, ((i - 64) * unitHeight).toFloat(), paint)
            i++
        }
        super.onDraw(canvas)
    }

    private var lastSection: Int? = null
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Character codes 65..90 stand for the letters 'A'..'Z', one per unit of height
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val letterCode = (event.y / unitHeight + 65).toInt()
                if (letterCode !in 65..90) return true
                lastSection = letterCode
                onSectionChanged?.invoke(letterCode.toChar().toString())
            }
            MotionEvent.ACTION_MOVE -> {
                val letterCode = (event.y / unitHeight + 65).toInt()
                if (letterCode !in 65..90) return true
                // During a drag the callback fires only when the letter changes; a down always
                // fires, even on the same letter.
                if (lastSection == null || letterCode != lastSection) onSectionChanged?.invoke("" + letterCode.toChar())
                lastSection = letterCode
            }
            MotionEvent.ACTION_UP -> {
                lastSection = null
            }
        }
        // Consuming every event is what keeps MOVE and UP events coming to this view after DOWN.
        return true
    }
}
