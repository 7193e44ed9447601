/*
 * A ConstraintLayout that inflates a slide-to-confirm layout. When the drag slider is released, it
 * hides the slider, resets its position, runs onScrollBtnToggle after 200 ms and shows the slider
 * again 100 ms later. The slideEnabled flag is shared by the release listener and both delayed
 * steps, so it ignores new releases until that sequence ends. The slidable property forwards to
 * the drag container and swaps the background to match.
 */
package com.evrario.extmse.driver.home.tasklist

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.view.HorizontalDragSlideRightOperateContainer

class DragButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Bound to the main looper, so both delayed steps run on the UI thread, where views may be
     * changed.
     */
    private val handler = DragButtonHandler(Looper.getMainLooper())
    private var slideEnabled: Boolean = true
    var onScrollBtnToggle: (() -> Unit)? = null
    
    init {
        View.inflate(context, R.layout.view_drag_button, this)
        // On release the slider is hidden while the toggle callback runs, then shown again
        findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)
            ?.mOnReleasedListener = {
            if (slideEnabled) {
                // Cleared before anything else, so a second release during the roughly 300 ms
                // sequence does nothing; only the inner delayed step sets it back.
                slideEnabled = false
                findViewById<ConstraintLayout>(ViewIds.btnSlider)?.visibility = View.GONE
                findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)?.resetPosition()
                // Timing: release at 0 ms, the callback at about 200 ms, and the slider shown with
                // releases accepted again at about 300 ms.
                handler.postDelayed({
                    onScrollBtnToggle?.invoke()
                    handler.postDelayed({
                        slideEnabled = true
                        showSlider()
                    }, 100L)
                }, 200)
            }
        }
    }
    
    class DragButtonHandler(looper: Looper) : Handler(looper)
    
    /**
     * Also called by the release sequence to undo the hide.
     */
    fun showSlider() {
        findViewById<ConstraintLayout>(ViewIds.btnSlider)?.visibility = View.VISIBLE
    }
    
    fun setSliderBackground(resId: Int) {
        findViewById<View>(ViewIds.sliderBg).setBackgroundResource(resId)
    }
    
    fun setSliderText(text: String) {
        findViewById<TextView>(ViewIds.tvSlider).text = text
    }
    
    var slidable: Boolean
        get() = findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn).slidable
        set(value) {
            findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn).slidable = value
            // An enabled slider gets the confirm-arrive drawable and a disabled one gets the
            // disable shape.
            setSliderBackground(
                if (value) R.drawable.bg_slider_confirm_arrive else R.drawable.shape_slide_button_disable
            )
        }
}
