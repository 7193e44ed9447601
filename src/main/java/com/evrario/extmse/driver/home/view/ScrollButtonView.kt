/*
 * A slide-to-confirm button: the layout holds a drag container whose release callback hides the
 * slider, snaps the container back, then after a delay fires onScrollBtnToggle and shows the
 * slider again. The setters restyle the background, slider drawable and label.
 */
package com.evrario.extmse.driver.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import app.resources.ResourceUtils

class ScrollButtonView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attributeSet, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_scroll_button, this)
    }

    /**
     * The renamed setter avoids a JVM signature clash with setOnScrollBtnToggle, which takes the
     * same function type.
     */
    @set:JvmName("assignOnScrollBtnToggle")
    var onScrollBtnToggle: (() -> Unit)? = null

    fun setOnScrollBtnToggle(toggle: () -> Unit) {
        onScrollBtnToggle = toggle
    }
    /**
     * Blocks a second release from starting the sequence before the first one ends.
     */
    private var canToggle = true

    private val mainHandler = MainHandler(Looper.getMainLooper())


    class MainHandler(looper: Looper) : Handler(looper)

    /**
     * Kotlin runs this block after the properties declared above it, so mainHandler and canToggle
     * already exist when the listener is installed.
     */
    init {
        findViewById<HorizontalDragSlideRightOperateContainer>(ViewIds.dragSlideBtn)?.apply {
            mOnReleasedListener = {
                if (canToggle) {
                    canToggle = false
                    this@ScrollButtonView.findViewById<RelativeLayout>(ViewIds.btnSlider)?.visibility = View.GONE
                    this@ScrollButtonView.findViewById<HorizontalDragSlideRightOperateContainer>(com.evrario.extmse.driver.ViewIds.dragSlideBtn)?.resetPosition()
                    // The toggle runs 200 ms after release and the slider returns 100 ms later,
                    // about 300 ms in all; releases within that window are ignored.
                    mainHandler.postDelayed({
                        onScrollBtnToggle?.invoke()
                        mainHandler.postDelayed({
                            canToggle = true
                            showSlider()
                        }, 100)
                    }, 200)

                }
            }
        }
    }

    fun showSlider() {
        findViewById<RelativeLayout>(ViewIds.btnSlider)?.visibility = View.VISIBLE
    }

    fun setBackGroundColor(colorId: Int) {
        // colorId is a color resource id resolved through ResourceUtils, not a color value; the
        // gradient and color views are hidden as well.
        findViewById<LinearLayout>(ViewIds.bgLl)?.setBackgroundColor(ResourceUtils.getColor(colorId))
        findViewById<View>(ViewIds.gradientBgView).visibility = View.GONE
        findViewById<View>(ViewIds.colorBgView).visibility = View.GONE
    }

    @SuppressLint("ResourceType")
    fun setBtnBackGroud(resID: Int) {
        findViewById<View>(ViewIds.sliderBg)?.setBackgroundResource(resID)
    }

    fun setBtnText(text: String) {
        findViewById<TextView>(ViewIds.tvSlider)?.text = text
    }

}
