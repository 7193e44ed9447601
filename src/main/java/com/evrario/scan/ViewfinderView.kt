/*
 * Draws the scanner overlay over the camera preview. It first dims everything outside the framing
 * rectangle from CameraManager. It then shows either a captured result bitmap or the tip label,
 * corner brackets and a moving laser. setCameraManager and setScannerOptions must both be called
 * before drawing. setScannerOptions turns the dp values into pixel fields, and the drawing methods
 * read scannerOptions through !!. animateLaser moves laserY, which drawLaser reads on the next
 * frame, and schedules a redraw of the framing area only, so the laser keeps moving while no
 * result is shown.
 */
package com.evrario.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.evrario.scan.camera.CameraManager
import com.evrario.scan.utils.ScreenUtils

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 */
class ViewfinderView
/**
 * This constructor is used when the class is built from an XML resource.
 *
 * @param context The Context in which the view is running.
 * @param attrs   The attributes of the XML tag that is inflating the view.
 */
(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var paint: Paint
    private var resultBitmap: Bitmap? = null
    private val defaultMaskColor = ScreenUtils.colors.defaultMaskColor()
    private val resultMaskColor = ScreenUtils.colors.resultMaskColor()
    private var laserBitmap: Bitmap? = null
    private var cameraManager: CameraManager? = null
    private var laserY: Int = 0
    private var scannerOptions: ScannerOptions? = null
    private var laserThickness: Int = 0
    private var scanPeriod: Int = 0
    private var cornerWidth: Int = 0
    private var cornerLength: Int = 0
    private var tipTextSize: Int = 0
    private var tipMargin: Int = 0

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    // dp-to-pixel conversion through ScreenUtils; the value depends on the display density.
    private fun dpToPx(dp: Float): Int {
        return ScreenUtils.dpToPx(context, dp)
    }

    // Each corner is an L made of two filled bars sharing the frame's corner point. One bar is
    // cornerWidth wide and cornerLength tall, the other is the reverse. With the defaults, that is
    // 3dp by 30dp.
    private fun drawCorners(canvas: Canvas, frame: Rect) {
        paint.color = scannerOptions!!.frameColor
        paint.style = Paint.Style.FILL

        canvas.drawRect(
            frame.left.toFloat(),
            frame.top.toFloat(),
            (frame.left + cornerWidth).toFloat(),
            (frame.top + cornerLength).toFloat(),
            paint
        )
        canvas.drawRect(
            frame.left.toFloat(),
            frame.top.toFloat(),
            (frame.left + cornerLength).toFloat(),
            (frame.top + cornerWidth).toFloat(),
            paint
        )

        canvas.drawRect(
            (frame.right - cornerWidth).toFloat(),
            frame.top.toFloat(),
            frame.right.toFloat(),
            (frame.top + cornerLength).toFloat(),
            paint
        )
        canvas.drawRect(
            (frame.right - cornerLength).toFloat(),
            frame.top.toFloat(),
            frame.right.toFloat(),
            (frame.top + cornerWidth).toFloat(),
            paint
        )


        canvas.drawRect(
            frame.left.toFloat(),
            (frame.bottom - cornerLength).toFloat(),
            (frame.left + cornerWidth).toFloat(),
            frame.bottom.toFloat(),
            paint
        )
        canvas.drawRect(
            frame.left.toFloat(),
            (frame.bottom - cornerWidth).toFloat(),
            (frame.left + cornerLength).toFloat(),
            frame.bottom.toFloat(),
            paint
        )

        canvas.drawRect(
            (frame.right - cornerWidth).toFloat(),
            (frame.bottom - cornerLength).toFloat(),
            frame.right.toFloat(),
            frame.bottom.toFloat(),
            paint
        )
        canvas.drawRect(
            (frame.right - cornerLength).toFloat(),
            (frame.bottom - cornerWidth).toFloat(),
            frame.right.toFloat(),
            frame.bottom.toFloat(),
            paint
        )
    }

    // A laserY of 0 is read as "not started", so the laser begins at frame.top. After passing
    // frame.bottom it wraps back to the top. The delay is set once: with scanStep 6 and a 300px
    // frame, 6*1000/300 gives a redraw every 20 ms.
    private fun animateLaser(frame: Rect) {
        if (laserY == 0) {
            laserY = frame.top
        }
        laserY += scannerOptions!!.scanStep
        if (laserY >= frame.bottom) {
            laserY = frame.top
        }
        if (scanPeriod == 0) {
            scanPeriod = (scannerOptions!!.scanStep * 1000f / (frame.bottom - frame.top)).toInt()
        }
        // Only the frame plus laserPadding (6px) on each side is invalidated, not the whole view.
        postInvalidateDelayed(
            scanPeriod.toLong(), frame.left - laserPadding,
            frame.top - laserPadding, frame.right + laserPadding,
            frame.bottom + laserPadding
        )

    }

    private fun drawLaser(canvas: Canvas, frame: Rect) {
        if (scannerOptions!!.laserStyle == ScannerOptions.LaserStyle.COLOR_LINE) {
            paint.style = Paint.Style.FILL
            paint.color = scannerOptions!!.laserColor

            canvas.drawRect(
                frame.left.toFloat(), laserY.toFloat(),
                frame.right.toFloat(), (laserY + laserThickness).toFloat(), paint
            )
        } else {
            // Decoded lazily on first use and kept until recycleLaserBitmap clears it.
            if (laserBitmap == null) {
                laserBitmap = BitmapFactory.decodeResource(resources, scannerOptions!!.laserResId)
            }
            val bitmapHeight = laserBitmap!!.height
            if (scannerOptions!!.laserStyle == ScannerOptions.LaserStyle.RES_GRID) {
                // The grid fills the frame from its top down to laserY and shows the bottom rows
                // of the bitmap. For example, with a 400px-tall bitmap and laserY 150px below
                // frame.top, source rows 250 to 400 are drawn.
                val distRect = RectF(
                    frame.left.toFloat(),
                    frame.top.toFloat(),
                    frame.right.toFloat(),
                    laserY.toFloat()
                )
                val laserCutTop = (bitmapHeight - distRect.height()).toInt()
                val laserCutBottom = laserBitmap!!.width
                val srcRect = Rect(0, laserCutTop, laserCutBottom, bitmapHeight)
                // If the swept area is taller than the bitmap, the whole bitmap is used and the
                // destination top is moved down. This keeps only a bitmap-high band ending at
                // laserY, unstretched vertically.
                if (srcRect.top < 0) {
                    srcRect.top = 0
                    distRect.top = distRect.bottom - srcRect.height()
                }
                canvas.drawBitmap(laserBitmap!!, srcRect, distRect, paint)
            } else {
                // The thickness is still exactly 1dp, which is the ScannerOptions default. In that
                // case the line takes half the bitmap's height instead, and keeps it for later
                // frames.
                if (laserThickness == dpToPx(1.0f)) {
                    laserThickness = laserBitmap!!.height / 2
                }
                canvas.drawBitmap(
                    laserBitmap!!, null, Rect(
                        frame.left, laserY, frame.right,
                        laserY + laserThickness
                    ), paint
                )
            }
        }
    }

    // Four rectangles cover the whole canvas except the frame: a full-width band above, strips
    // left and right at the frame's height, and a full-width band below. The color switches while
    // a result bitmap is present.
    private fun drawMask(canvas: Canvas, frame: Rect) {
        val width = canvas.width
        val height = canvas.height

        paint.color = if (resultBitmap != null) resultMaskColor else defaultMaskColor
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        canvas.drawRect(
            0f,
            frame.top.toFloat(),
            frame.left.toFloat(),
            frame.bottom.toFloat(),
            paint
        )
        canvas.drawRect(
            frame.right.toFloat(),
            frame.top.toFloat(),
            width.toFloat(),
            frame.bottom.toFloat(),
            paint
        )
        canvas.drawRect(
            0f,
            frame.bottom.toFloat(),
            width.toFloat(),
            height.toFloat(),
            paint
        )
    }

    private fun drawTipText(canvas: Canvas, frame: Rect) {
        val tp = TextPaint()
        tp.isAntiAlias = true
        tp.flags = TextPaint.ANTI_ALIAS_FLAG
        tp.style = Paint.Style.FILL
        tp.color = scannerOptions!!.tipColor
        tp.textSize = tipTextSize.toFloat()

        val startX = frame.left.toFloat()
        val offsetTop = dpToPx((10.0f).toFloat());
        // Text starts tipMargin plus 10dp above the frame, then a further tipTextSize higher, so
        // it sits over the rounded background.
        val startY = (frame.top - tipMargin - offsetTop).toFloat() - tipTextSize

        val maskPaint = Paint()
        maskPaint.isAntiAlias = true
        maskPaint.color = Color.parseColor("#66000000")

        // The background is a 32dp-tall pill as wide as the frame. Its bottom edge is tipMargin
        // above the frame.
        val background: RectF = RectF()
        background.bottom = (frame.top - tipMargin).toFloat()
        background.top = background.bottom - dpToPx(32f)
        background.left = startX
        background.right = frame.width() + startX

        canvas.drawRoundRect(
            background,
            dpToPx(16f).toFloat(),
            dpToPx(16f).toFloat(),
            maskPaint
        )

        // The layout wraps and centers the tip across the frame width. canvas.save and restore
        // undo the translate afterwards.
        val staticLayout = StaticLayout(
            scannerOptions!!.tipText, tp, frame.width(), Layout.Alignment.ALIGN_CENTER,
            1.0f, 0.0f, false
        )
        canvas.save()
        canvas.translate(startX, startY)
        staticLayout.draw(canvas)
        canvas.restore()
    }


    fun clearResultBitmap() {
        val temp = resultBitmap
        // The field is cleared before the bitmap is recycled. The invalidate then brings back the
        // tip, corners and laser.
        resultBitmap = null
        temp?.recycle()
        invalidate()
    }

    // The next drawLaser decodes the bitmap again, so calling this while the laser is still
    // showing is allowed.
    fun recycleLaserBitmap() {
        if (laserBitmap != null) {
            laserBitmap!!.recycle()
            laserBitmap = null
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (cameraManager == null) {
            return
        }
        // Drawing is skipped until both the framing and preview rectangles exist.
        val frame = cameraManager!!.getFramingRect() ?: return
        val previewFrame = cameraManager!!.getPreviewRect() ?: return
        drawMask(canvas, frame)
        if (resultBitmap != null) {
            // The result bitmap is drawn semi-transparent (0xA0) and stretched into the frame, and
            // laser animation stops while it is shown.
            paint.alpha = CURRENT_POINT_OPACITY
            canvas.drawBitmap(resultBitmap!!, null, frame, paint)
        } else {
            if (scannerOptions!!.tipText.isNotEmpty()) {
                drawTipText(canvas, frame)
            }
            // laserHidden hides only the corner brackets here; the laser itself is still drawn.
            if (!scannerOptions!!.laserHidden) {
                drawCorners(canvas, frame)
            }
            drawLaser(canvas, frame)
            animateLaser(frame)
        }
    }

    fun setCameraManager(cameraManager: CameraManager) {
        this.cameraManager = cameraManager
    }

    // Sizes are fixed in pixels here. The tip text is always 14sp with a 15dp margin, whatever
    // tipTextSize the options hold.
    fun setScannerOptions(scannerOptions: ScannerOptions) {
        this.scannerOptions = scannerOptions
        laserThickness = dpToPx(scannerOptions.laserThickness)
        cornerWidth = dpToPx(scannerOptions.cornerWidth)
        cornerLength = dpToPx(scannerOptions.cornerLength)
        tipTextSize = ScreenUtils.spToPx(context, 14f)
        tipMargin = dpToPx(15f)
    }

    companion object {
        private val CURRENT_POINT_OPACITY = 0xA0
        private val laserPadding = 6
    }

}
