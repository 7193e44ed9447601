package com.evrario.lib.nxdesignx.pickerview.assist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.picker.adapter.WheelAdapter
import app.picker.listener.OnWheelChangedListener
import app.picker.listener.OnWheelScrollListener

/**
 * A vertical wheel of texts: five rows, the middle one is the current item. Dragging moves the
 * current item one row per row height; a cyclic wheel wraps around its ends.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var adapter: WheelAdapter<*>? = null
    private var cyclic = false
    private val changedListeners = ArrayList<OnWheelChangedListener>()
    private val scrollListeners = ArrayList<OnWheelScrollListener>()
    private val rowHeight = 40 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 16 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }
    private var lastY = 0f
    private var offset = 0f

    var currentItem = 0
        private set

    fun setViewAdapter(adapter: WheelAdapter<*>?) {
        this.adapter = adapter
        invalidate()
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
    }

    fun addOnWheelChangedListener(listener: OnWheelChangedListener) {
        changedListeners.add(listener)
    }

    fun addOnWheelScrollListener(listener: OnWheelScrollListener) {
        scrollListeners.add(listener)
    }

    private fun indexOf(index: Int): Int {
        val count = adapter?.itemsCount ?: 0
        if (count == 0) return -1
        return if (cyclic) ((index % count) + count) % count else if (index in 0 until count) index else -1
    }

    fun setCurrentItem(index: Int) {
        val count = adapter?.itemsCount ?: 0
        if (count == 0) return
        val next = if (cyclic) indexOf(index) else index.coerceIn(0, count - 1)
        if (next != currentItem) {
            val old = currentItem
            currentItem = next
            changedListeners.forEach { it.onChanged(this, old, next) }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            MeasureSpec.getSize(heightMeasureSpec) else (rowHeight * 5).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        val adapter = adapter ?: return
        for (row in -2..2) {
            val index = indexOf(currentItem + row)
            if (index < 0) continue
            paint.color = adapter.getTextColor(index)
            val y = height / 2f + row * rowHeight - offset - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(adapter.getItemText(index)?.toString() ?: "", width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                scrollListeners.forEach { it.onScrollingStarted(this) }
            }
            MotionEvent.ACTION_MOVE -> {
                offset += lastY - event.y
                lastY = event.y
                while (offset > rowHeight / 2) { offset -= rowHeight; setCurrentItem(currentItem + 1) }
                while (offset < -rowHeight / 2) { offset += rowHeight; setCurrentItem(currentItem - 1) }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                offset = 0f
                invalidate()
                scrollListeners.forEach { it.onScrollingFinished(this) }
            }
        }
        return true
    }
}
