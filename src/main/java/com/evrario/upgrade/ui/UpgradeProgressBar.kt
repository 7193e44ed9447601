/*
 * A custom View that draws a rounded horizontal progress bar. It fills the whole view with the
 * background colour, clipped to a rounded outline, then paints a rounded bar from the left edge to
 * a width proportional to progress out of MAX_PROGRESS. The colour resources, radius and starting
 * progress come from XML attributes or defaults. The colour setters and setProgress call
 * invalidate, so the next onDraw repaints with the new values, and colours are looked up from
 * their resource ids on every draw.
 */
package com.evrario.upgrade.ui

import com.evrario.upgrade.R
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 下载进度条界面
 */
class UpgradeProgressBar @JvmOverloads
constructor(context: Context, attrs : AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    // Holds a colour resource id, not a colour value; it is resolved in onDraw.
    @SuppressLint("ResourceType")
    internal var progressColorRes = DEFAULT_PROGRESS_COLOR_RES
        set(value) {
            field = value
            invalidate()
        }

    @SuppressLint("ResourceType")
    internal var progressBackgroundColorRes = DEFAULT_BACKGROUND_COLOR_RES
        set(value) {
            field = value
            invalidate()
        }

    // Corner radius in pixels, because getDimension converts the XML dimension to px.
    private var radius = DEFAULT_RADIUS
    private var progress = DEFAULT_PROGRESS

    init {
        if (attrs != null) {
            val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.UpgradeProgressBar, defStyleAttr, defStyleAttr)
            progressColorRes = attrsArray.getResourceId(R.styleable.UpgradeProgressBar_lib_upgrade_progress_color,
                DEFAULT_PROGRESS_COLOR_RES)
            progressBackgroundColorRes = attrsArray.getResourceId(R.styleable.UpgradeProgressBar_lib_upgrade_progress_background_color,
                DEFAULT_BACKGROUND_COLOR_RES)
            radius = attrsArray.getDimension(R.styleable.UpgradeProgressBar_lib_upgrade_progress_radius, DEFAULT_RADIUS)
            progress = attrsArray.getInt(R.styleable.UpgradeProgressBar_lib_upgrade_progress, DEFAULT_PROGRESS)
            attrsArray.recycle()
        }
    }

    @SuppressLint("DrawAllocation", "ResourceType")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 1. 涂背景色
        // 2. 涂进度条
        val maxWidth = width
        val maxHeight = height
        // The diameter is the smallest width the filled bar is drawn at, so its rounded ends still
        // form a full cap.
        val radiusMax = radius * 2
        val progressLeft = 0F
        // ((progressRight / maxWidth) * MAX_PROGRESS) == progress; 于是有
        // progressRight == (width * progress / MAX_PROGRESS)
        val progressRightOrg = (width * progress / MAX_PROGRESS).toFloat()
        // With radius 5, radiusMax is 10; progress 2 on width 300 gives 6, so the bar is drawn 10
        // px wide, as it is at progress 0.
        val progressRight = if (progressRightOrg < radiusMax) {
            radiusMax.toInt()
        } else {
            width * progress / MAX_PROGRESS
        }
        val clipPath = Path()
        clipPath.addRoundRect(RectF(progressLeft, 0F, maxWidth.toFloat(), maxHeight.toFloat()), radius, radius, Path.Direction.CCW)
        // Clipping to the full rounded outline keeps the background's square corners inside the
        // rounded shape.
        canvas?.clipPath(clipPath)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = resources.getColor(progressBackgroundColorRes)
        val rect = Rect(0, 0, maxWidth, maxHeight)
        canvas?.drawRect(rect, paint)
        paint.color = resources.getColor(progressColorRes)
        val progressPath = Path()
        progressPath.addRoundRect(RectF(progressLeft, 0F, progressRight.toFloat(), maxHeight.toFloat()), radius, radius, Path.Direction.CCW)
        canvas?.drawPath(progressPath, paint)
    }

    fun setProgress(progress: Int) {
        // An unchanged value returns early, skipping a redundant redraw.
        if (this.progress == progress) return
        // Values at or above MAX_PROGRESS are clamped to it, e.g. 150 becomes 100.
        if (progress < MAX_PROGRESS) {
            this.progress = progress
        } else {
            this.progress = MAX_PROGRESS
        }
        invalidate()
    }

    companion object {
        private const val DEFAULT_PROGRESS = 0
        /**
         * Denominator for the progress fraction; a full bar is 100.
         */
        private var MAX_PROGRESS = 100
        private var DEFAULT_RADIUS = 5F
        @SuppressLint("ResourceType")
        private val DEFAULT_PROGRESS_COLOR_RES = R.color.lib_upgrade_color_theme
        @SuppressLint("ResourceType")
        private val DEFAULT_BACKGROUND_COLOR_RES = R.color.lib_upgrade_color_progress_background
    }

}
