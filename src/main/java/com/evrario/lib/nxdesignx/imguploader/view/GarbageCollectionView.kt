/*
 * Provides a red "drag to delete" bar that slides up from a given y, switches between a closed and
 * an open look as a drag moves, and slides away again. show and hide animate translationY,
 * cancelling any animation still running so only one drives the property. updateMode compares the
 * drag position with the bar's current translationY and reports only the transitions. Every show
 * and hide resets the bar to the closed look.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.R

class GarbageCollectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    enum class GarbageCollectionMode {
        MODE_OPEN, MODE_CLOSE
    }

    init {
        // Inflates the bar's content into this layout and gives the bar a fixed 60 dp height. That
        // is the same distance show slides it, so a shown bar rises by exactly its own height.
        RelativeLayout.inflate(context, R.layout.view_garbagecollection, this)
        this.layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(context, 60f))
        setBackgroundColor(Color.parseColor("#f51616"))
    }

    /**
     * Starts as CLOSE and is changed only through applyMode, so it always matches the color, icon
     * and text on screen.
     */
    var mode = GarbageCollectionMode.MODE_CLOSE

    /**
     * Sets the background, a drawable with explicit bounds (setCompoundDrawables draws nothing
     * without bounds) and the hint text, then stores the new mode.
     */
    private fun applyMode(newMode: GarbageCollectionMode) {
        if (newMode == GarbageCollectionMode.MODE_CLOSE) {
            setBackgroundColor(Color.parseColor("#bff51616"))
            val drawable = context.resources.getDrawable(R.drawable.icon_camera_delete)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvGarbageCollection).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tvGarbageCollection).text = context.getString(R.string.drag_to_delete)
        } else {
            setBackgroundColor(Color.parseColor("#fff51616"))
            val drawable = context.resources.getDrawable(R.drawable.icon_camera_delete_open)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvGarbageCollection).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tvGarbageCollection).text = context.getString(R.string.release_to_delete)
        }
        mode = newMode
    }

    /**
     * The threshold is the bar's translationY, not its layout top. When the bar sits at 1000 and
     * downY is 1050, a closed bar opens. When downY goes back to 1000 or less, an open bar closes.
     * Repeated calls on the same side do nothing and do not invoke the callback.
     */
    fun updateMode(y: Int, downY: Int, onModeChanged: ((GarbageCollectionMode) -> Unit)?) {
        DebugLog.info(("garbage"), "downY:" + downY + ", top:" + top)
        if (mode == GarbageCollectionMode.MODE_CLOSE && downY > translationY) {
            DebugLog.info(("garbage"), "change to OPEN")
            applyMode(GarbageCollectionMode.MODE_OPEN)
            onModeChanged?.invoke(GarbageCollectionMode.MODE_OPEN)
        } else if (mode == GarbageCollectionMode.MODE_OPEN && downY <= translationY) {
            DebugLog.info(("garbage"), "change to CLOSE")
            applyMode(GarbageCollectionMode.MODE_CLOSE)
            onModeChanged?.invoke(GarbageCollectionMode.MODE_CLOSE)
        }
    }

    private var currentAnimator: Animator? = null

    var afterdismissfunc: ((GarbageCollectionView) -> Unit)? = null
    fun hide(y: Int, func: (GarbageCollectionView) -> Unit) {
        afterdismissfunc = func
        // Cancels the running show or hide first, so it cannot keep changing translationY or
        // visibility after this animation starts.
        this.clearAnimation()
        currentAnimator?.cancel()
        // Animates from the current translationY down to y over 200 ms. The bar is set to GONE at
        // the end, but a cancelled hide leaves it visible.
        ObjectAnimator.ofFloat(
            this, "translationY",
            y.toFloat()
        ).run {
            this.duration = 200L
            this.interpolator = AccelerateDecelerateInterpolator()
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    this@GarbageCollectionView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            currentAnimator = this
            this.start()
        }
        applyMode(GarbageCollectionMode.MODE_CLOSE)
    }

    var aftershowfunc: ((GarbageCollectionView) -> Unit)? = null

    fun show(y: Int, func: (GarbageCollectionView) -> Unit) {
        this.clearAnimation()
        currentAnimator?.cancel()
        // Always starts from y and rises 60 dp to y minus 60 dp. The bar becomes visible when the
        // animation starts, so a GONE bar shows again.
        ObjectAnimator.ofFloat(this, "translationY", y.toFloat(), y.toFloat() - ImageUtils.dpToPx(context, 60f)).apply {
            this.duration = 200L
            this.interpolator = AccelerateDecelerateInterpolator()
            this.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    this@GarbageCollectionView.visibility = View.VISIBLE
                }
            })
        }.also { currentAnimator = it }.start()
        aftershowfunc = func
        applyMode(GarbageCollectionMode.MODE_CLOSE)
    }
}
