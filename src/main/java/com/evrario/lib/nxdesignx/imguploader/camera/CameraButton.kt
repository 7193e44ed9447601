/*
 * A hand-drawn shutter button that paints an outer rounded rectangle in an animated colour and,
 * inside it, a second rounded shape whose alpha is animated. The two switch methods run five 200
 * ms animators together, moving radius, insets, colour and inner alpha between the take-picture
 * look and the keep-taking look. While a set runs, state is CameraCloseState, so touches and
 * clicks are ignored. When a set ends, state becomes CameraPreviewState or CameraOpenState. A
 * click in preview with taking enabled calls the take-picture listener, while a click in the open
 * state animates back and calls the back-to-camera listener.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class CameraButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var state: NoInstanceBase = CameraPreviewState

    private var pressed = false

    private var takePicEnabled = true

    private val enabledColor = Color.parseColor("#919191")
    private val disabledColor = Color.parseColor("#515151")
    private val pressedColor = Color.parseColor("#666666")

    /**
     * Evaluated once at construction, when takePicEnabled is true, so it starts as enabledColor;
     * after that the outer colour changes only through the colour animator.
     */
    private var currentColor = if(takePicEnabled) enabledColor else disabledColor

    /**
     * Radius and insets are in dp and are converted to pixels at draw time; alpha is the inner
     * shape's alpha, from 0 to 255.
     */
    private var radius = 35F
    private val defaultRadius =35F
    private val keepTakingRadius =20F
    private var insetX = 15F
    private var currentY = 0F
    /**
     * currentY is never reassigned, so vertical inset animations run between 0 and 15 dp.
     */
    private var insetY = currentY
    private val defaultInsetX =15F
    private val keepTakingInsetX =0F
    private val keepTakingInsetY =15F
    private var alpha = 255
    private val defaultAlpha =255
    private val keepTakingAlpha =0
    /**
     * Both rects are allocated on the first onDraw and reused afterwards.
     */
    private var mRectF: RectF? = null
    private var customeRectF: RectF? = null
    private val mPaint = Paint().apply {
        isAntiAlias = true
    }

    private fun createInsetAnimator(from: Float, to: Float): ValueAnimator =
        ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            addUpdateListener {
                insetX = (it.animatedValue as Float)
            }
        }

    private fun createAlphaAnimator(from: Int, to: Int): ValueAnimator =
        ValueAnimator.ofInt(from, to).apply {
            duration = 200
            addUpdateListener {
                alpha = (it.animatedValue as Int)
            }
        }

    /**
     * Only this animator calls invalidate, and every animator in a set runs for the same 200 ms,
     * so its redraws also show the radius, inset and alpha values updated in the same frame.
     */
    private fun createColorAnimator(keepTaking: Boolean): ValueAnimator {
        return (if (keepTaking)
            (if(takePicEnabled) ValueAnimator.ofObject(ArgbEvaluator(), enabledColor, pressedColor) else
            ValueAnimator.ofObject(ArgbEvaluator(), disabledColor, pressedColor))
        else
            (if(takePicEnabled) ValueAnimator.ofObject(ArgbEvaluator(), pressedColor, enabledColor) else
            ValueAnimator.ofObject(ArgbEvaluator(), pressedColor, disabledColor))).apply {
                duration = 200
                addUpdateListener {
                    currentColor = (it.animatedValue as Int)
                    invalidate()
                }
            }
    }

    private fun createVerticalInsetAnimator(from: Float, to: Float): ValueAnimator =
        ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            addUpdateListener {
                insetY = (it.animatedValue as Float)
            }
        }

    private fun createRadiusAnimator(from: Float, to: Float): ValueAnimator =
        ValueAnimator.ofFloat(from, to).apply {
            duration = 200
            addUpdateListener {
                radius = (it.animatedValue as Float)
            }
        }

    /**
     * Returns early when already in preview, so no animation replays.
     */
    fun switchToTakePicState() {
        if (state is CameraPreviewState) {
            return
        }
        AnimatorSet().apply {
            playTogether(
                createColorAnimator(false),
                createRadiusAnimator(keepTakingRadius, defaultRadius),
                createInsetAnimator(keepTakingInsetX, defaultInsetX),
                createVerticalInsetAnimator(keepTakingInsetY, currentY),
                createAlphaAnimator(keepTakingAlpha, defaultAlpha)
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    state = CameraPreviewState
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    // The label is cleared at the start so it is gone while the shape grows back.
                    state = CameraCloseState
                    text = ""
                }

            })
            start()
        }
    }

    fun switchToKeepTakingState() {
        if (state is CameraOpenState) {
            return
        }
        AnimatorSet().apply {
            playTogether(
                createColorAnimator(true),
                createRadiusAnimator(defaultRadius, keepTakingRadius),
                createVerticalInsetAnimator(currentY, keepTakingInsetY),
                createInsetAnimator(defaultInsetX, keepTakingInsetX),
                createAlphaAnimator(defaultAlpha, keepTakingAlpha)
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    state = CameraOpenState
                    // The label appears only once the shrink has finished.
                    text = context.getString(R.string.keep_taking_pictures)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    state = CameraCloseState
                }

            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (mRectF == null) {
            mRectF = RectF()
            customeRectF = RectF()
        }

        // For example, at density 2 with a 300 px width and insetX 15, left is 30 and right is
        // 270.
        val left = ImageUtils.dpToPx(context, insetX).toFloat()
        val right = this.width.toFloat() - ImageUtils.dpToPx(context, insetX)
        val top = ImageUtils.dpToPx(context, insetY).toFloat()
        val bottom = this.height.toFloat() - ImageUtils.dpToPx(context, insetY)
        DebugLog.debug("mRectF", "$left,$right,$top,$bottom")
        mRectF!!.set(left, top, right, bottom)


        mPaint.color = currentColor
        // The outer shape is always drawn opaque; only the inner shape uses the animated alpha.
        mPaint.alpha = 255
        // The clip also limits the inner shape and the label text drawn by super.onDraw to the
        // outer rectangle.
        canvas.clipRect(mRectF!!)
        canvas.drawRoundRect(
            mRectF!!,
            ImageUtils.dpToPx(context, radius).toFloat(),
            ImageUtils.dpToPx(context, radius).toFloat(),
            mPaint
        )

        // Inner shape shrinks while the button is pressed
        mPaint.color = Color.parseColor(if (takePicEnabled) "#ffffff" else "#707070")
        mPaint.alpha = alpha
        // These offsets are added in raw pixels, while the corner radius below is converted from
        // dp. Unpressed, the inner shape is inset 22.5 px with corner radius dp(27.5); pressed, it
        // is inset 30 px with corner radius dp(25), so the shape shrinks.
        val customLeft = if (!pressed) 22.5F else 30F
        val customWidth = if (!pressed) 7.5F else 10F
        customeRectF?.set(left + customLeft, top + customLeft, right - customLeft, bottom - customLeft)
        // customeRectF is always set after the first block, so the fallback only draws the text.
        canvas.drawRoundRect(
            customeRectF ?: return super.onDraw(canvas),
            ImageUtils.dpToPx(context, radius - customWidth).toFloat(),
            ImageUtils.dpToPx(context, radius - customWidth).toFloat(),
            mPaint
        )

        // Draws the label text on top of the two shapes.
        super.onDraw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Press feedback is shown only in preview with taking enabled.
                if (state is CameraPreviewState && takePicEnabled) {
                    pressed = true
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (state is CameraPreviewState && takePicEnabled) {
                    pressed = false
                    invalidate()
                }
            }
        }
        // Delegating keeps the normal click handling, which fires the listener set in init.
        return super.onTouchEvent(event)
    }

    /**
     * Both listeners default to no-ops, so a click before they are set does nothing harmful.
     */
    private var takePicClickListener: ()->Unit = {}
    fun setTakePicClickListener(takePicClickListener:()->Unit){
        this.takePicClickListener = takePicClickListener
    }

    private var backToCameraListener: ()->Unit = {}
    fun setBackToCameraClickListener(backToCameraListener:()->Unit){
        this.backToCameraListener = backToCameraListener
    }
    /**
     * The redraw updates the inner shape's colour at once, while the outer colour waits for the
     * next colour animation.
     */
    fun setTakePicEnable(flag:Boolean){
        takePicEnabled = flag
        invalidate()
    }

    init {
        setOnClickListener {
            // A click during a transition, or in preview with taking disabled, calls no listener
            // and is only tracked.
            if(state is CameraPreviewState && takePicEnabled) takePicClickListener.invoke() else if(state is CameraOpenState) {
                switchToTakePicState()
                backToCameraListener.invoke()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The label is white, 16 dp and centred over the drawn shapes.
        setTextColor(Color.parseColor("#ffffff"))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
        setGravity(Gravity.CENTER)
    }
}
