/*
 * Hosts an inflated location list in a panel that vertical drags switch between two heights, half
 * the screen and two thirds of it. onInterceptTouchEvent records the touch-down point and claims a
 * move once it passes a threshold in the direction the current height allows. onTouchEvent then
 * starts the matching ValueAnimator. Both animators write layoutParams.height directly, and the
 * exact-equality height checks match only once an animation has settled on its end value. The
 * height listener hears the expanded height when the upward animation ends, and the collapsed
 * height just before the downward one starts.
 */
package com.evrario.extmse.driver.location

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.lib.common.util.deprecated.ScreenUtils

class LocationListConstructorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Integer math divides before multiplying: a screen height of 1920 gives 960 and 640*2 = 1280,
     * while a height of 1000 gives 500 and 333*2 = 666.
     */
    private val collapsedHeight = ScreenUtils.getScreenHeight(context) / 2
    private val maxHeight = ScreenUtils.getScreenHeight(context) / 3 * 2

    /**
     * Touch-down position, set by whichever handler sees ACTION_DOWN; dy is measured from downY.
     */
    private var downX = 0
    private var downY = 0

    var onLocationHeightChangeListener: ((height: Int) -> Unit)? = null

    /**
     * Expands from the collapsed height to maxHeight over 300 ms and reports the new height
     * through onAnimationEnd.
     */
    private val upAnimator = ValueAnimator.ofInt(collapsedHeight, maxHeight).apply {

        addUpdateListener {
            // layoutParams is dereferenced here and in both touch handlers, so the view needs
            // layout params from its parent before any touch arrives.
            layoutParams.height = it.animatedValue as Int
            requestLayout()
        }
        addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                onLocationHeightChangeListener?.invoke(maxHeight)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        duration = 300
    }

    /**
     * Has no end listener, because onTouchEvent reports the collapsed height before starting it.
     */
    private val downAnimator = ValueAnimator.ofInt(maxHeight, collapsedHeight).apply {
        addUpdateListener {
            layoutParams.height = it.animatedValue as Int
            requestLayout()
        }
        duration = 300
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_location_list_viewgroup, this)
    }

    // Takes over vertical drags that should expand or collapse the list
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val moveX = ev!!.x.toInt()
        val moveY = ev.y.toInt()
        val eventAction = ev.action and MotionEvent.ACTION_MASK
        var interceptTouch = false
        when (eventAction) {
            MotionEvent.ACTION_DOWN -> {
                downX = moveX
                downY = moveY
            }

            MotionEvent.ACTION_MOVE -> {
                val dy = moveY - downY
                // Expanding needs a drag of more than 20 upward from the collapsed height;
                // collapsing needs more than 200 downward from maxHeight. For example, touching
                // down at y=500 and moving to y=470 gives dy=-30, which is claimed only if the
                // height equals collapsedHeight. At any height in between, nothing is intercepted.
                if (dy < -20 && layoutParams.height == collapsedHeight || (dy > 200 && layoutParams.height == maxHeight)) {
                    interceptTouch = true
                }
            }
        }

        return interceptTouch
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val moveY = event!!.y.toInt()
        val eventAction = event.action and MotionEvent.ACTION_MASK
        when (eventAction) {
            MotionEvent.ACTION_DOWN -> {
                // Only downY is reset here; when a move was intercepted, no DOWN reaches this
                // method, and the downY recorded in onInterceptTouchEvent stays in use.
                downY = moveY
            }

            MotionEvent.ACTION_MOVE -> {

                val dy = moveY - downY
                if (dy < -20 && layoutParams.height == collapsedHeight) {
                    // isRunning stops each further MOVE event from restarting the expansion.
                    if (!upAnimator.isRunning) {
                        upAnimator.start()
                    }
                }

                if (dy > 200 && layoutParams.height == maxHeight) {
                    // Repeated MOVE events would otherwise restart the collapse and report the
                    // collapsed height again.
                    if (!downAnimator.isRunning) {
                        onLocationHeightChangeListener?.invoke(collapsedHeight)
                        downAnimator.start()
                    }
                }
            }
        }
        // Consuming every event, including DOWN, keeps the rest of a gesture coming to this view
        // even when no child takes it.
        return true
    }
}
