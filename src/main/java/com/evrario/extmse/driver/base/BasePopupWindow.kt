/*
 * Full-screen popup tied to an Activity. Each show registers it as a global layout listener and
 * resizes its height to the activity's content view on every layout pass. Helpers slide or fade a
 * given view, and fadeOutAndDismiss removes the listener, then fades the view out and dismisses at
 * the end of the fade. The context must be an Activity, because every method casts it and throws
 * ClassCastException otherwise. setupPopup sets the full-screen, focusable and outside-touch
 * defaults, and nothing in this class calls it.
 */
package com.evrario.extmse.driver.base

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.handover.AnimatorHelper

open class BasePopupWindow(
    val context: Context
) : PopupWindow(), ViewTreeObserver.OnGlobalLayoutListener {

    open fun setupPopup() {
        isOutsideTouchable = true
        isFocusable = true
        // Giving the popup a non-null background is what lets outside touches and back dismiss it
        // on older Android versions.
        setBackgroundDrawable(BitmapDrawable())
        height = WindowManager.LayoutParams.MATCH_PARENT
        width = WindowManager.LayoutParams.MATCH_PARENT
        // With clipping off, the window may extend past the screen bounds, for example under the
        // status bar.
        isClippingEnabled = false
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)

        // The popup is already shown at this point. A finishing activity only skips the listener
        // and the resize.
        if((context as Activity).isFinishing){
            return
        }

        // Add listener
        val contentView = (context as Activity).window.decorView.findViewById<View>(
            android.R.id.content
        )
        // The listener is added on every show and removed only in fadeOutAndDismiss, so a popup
        // closed another way stays registered.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)


        // Then adjust height if needed
        try {
            // The height follows the content view's measured height, so the popup covers the
            // content area rather than the full window. Any exception from the update is
            // swallowed.
            update(
                WindowManager.LayoutParams.MATCH_PARENT,
                contentView.measuredHeight
            )
        } catch (ex: Exception) {
            // ignore failure
        }
    }

    override fun onGlobalLayout() {
        val decorView = (context as Activity).window.decorView
        // Null layout params on the decor view mean its window is not attached, so there is
        // nothing to resize against.
        if (decorView.getLayoutParams() == null) {
            return
        }

        try {
            val contentView = (context as Activity).window.decorView.findViewById<View>(
                android.R.id.content
            )
            update(
                WindowManager.LayoutParams.MATCH_PARENT,
                contentView.measuredHeight
            )
        } catch (ex: Exception) {

        }

    }

    protected fun startSlideOutAnimation(popupView: View?) {
        popupView?.let {
            val bottomUp = AnimationUtils.loadAnimation(
                context,
                R.anim.bottom_translate_out
            )
            bottomUp.isFillEnabled = true
            // fillAfter keeps the view at the animation's end position after it finishes, so a
            // slid-out view stays off screen.
            bottomUp.fillAfter = true
            bottomUp.interpolator = AccelerateInterpolator()
            it.startAnimation(bottomUp)
        }
    }

    protected fun startSlideInAnimation(popupView: View?) {
        popupView?.let {
            val bottomUp = AnimationUtils.loadAnimation(
                context,
                R.anim.bottom_translate_in
            )
            bottomUp.isFillEnabled = true
            bottomUp.fillAfter = true
            bottomUp.interpolator = AccelerateDecelerateInterpolator()
            it.startAnimation(bottomUp)
        }
    }

    protected fun fadeOutAndDismiss(manager: View?) {
        // Remove listener
        val contentView = (context as Activity).window.decorView.findViewById<View>(
            android.R.id.content
        )
        // The listener is removed before fading, so layout passes during the fade no longer resize
        // the popup. If manager is null, the listener is still removed but nothing is dismissed.
        contentView.viewTreeObserver.removeGlobalOnLayoutListener(this)

        manager?.let {
            ObjectAnimator.ofFloat(it, "alpha", 1f, 0.3f).apply {
                duration = 350
                interpolator = AccelerateInterpolator()
                AnimatorHelper.addOnAnimationEnd(this) {
                    try {
                        super@BasePopupWindow.dismiss()
                    } catch (ex: Exception) {
                    }
                }
                start()
            }
        }
    }


    protected fun fadeInView(manager: View?) {
        manager?.let {
            // The fade-in starts at 0.3, the fade-out's end value, and reaches full opacity over
            // 300 ms.
            ObjectAnimator.ofFloat(it, "alpha", 0.3f, 1f).apply {
                duration = 300
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }
        }
    }
}
