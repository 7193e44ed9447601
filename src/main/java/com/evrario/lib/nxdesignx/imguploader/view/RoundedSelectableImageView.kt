/*
 * Image view that clips its picture to a rectangle with 12-pixel rounded corners and, while
 * selected, draws a rounded border in the strokeColor given at construction. updateSelected stores
 * the flag and invalidates the view, and onDraw reads the flag on each pass. tobeRemove is only
 * stored here. Each instance gets a generated view id.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.widget.ImageView

/**
 * 自定义ImageView，将图片裁剪为圆角，选中时绘制圆角边框
 */
class RoundedSelectableImageView(context: Context, private val strokeColor: Int) :
    ImageView(context) {
    // 圆角大小
    val p = 12f
    /**
     * Eight values, an x and a y radius for each of the four corners, in the form
     * Path.addRoundRect expects.
     */
    val radiusArray = floatArrayOf(
        p,
        p,
        p,
        p,
        p,
        p,
        p,
        p
    )
    val path = Path()
    val rectF = RectF()
    val paint = Paint()
    var mIsSelect = false
        set(value) {
            field = value
        }
    val selected: Boolean
        get() = mIsSelect
    var tobeRemove = false

    init {
        id = View.generateViewId()
    }

    fun updateSelected(isSelect: Boolean) {
        mIsSelect = isSelect
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT)
        // saveCount marks the canvas state before clipping, and restoreToCount at the end undoes
        // the clip and any later save in either branch.
        val saveCount = canvas.save()

        // 设置圆角裁剪
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rectF, radiusArray, Path.Direction.CW)
        canvas.clipPath(path)
        canvas.save()

        // 系统绘制图片
        super.onDraw(canvas)
        if (mIsSelect) {
            // 绘制边框
            paint.color = strokeColor // 设置边框颜色
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 8f // 设置边框宽度
            // The stroke is centred on the view bounds, so the clip hides its outer half and only
            // 4 px of the 8 px width shows.
            rectF.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(
                rectF,
                p,
                p,
                paint
            )
            canvas.save()
        }else{
            // 恢复canvas
            canvas.restore()

        }
        canvas.restoreToCount(saveCount)
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        super.setOnLongClickListener(l)
    }
}

typealias SmallPicView = RoundedSelectableImageView
