/*
 * A title bar that inflates its layout into itself. It offers setters for the title text, the left
 * icon and its click handler, and the right button's text, colour and click handler. Each setter
 * looks up its child view by id on every call, so the setters work in any order once the view has
 * been constructed.
 */
package com.evrario.pass.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.pass.ui.R
import com.evrario.pass.ui.ResourceIds

@Suppress("unused")
class PassTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.lib_pass_widget_title_bar, this)
    }

    /**
     * textColorInt is a colour value passed to setTextColor(Int), not a colour resource id.
     */
    fun setRightButton(rightText: String, textColorInt: Int) {
        findViewById<TextView>(ResourceIds.pass_btn_right).text = rightText
        findViewById<TextView>(ResourceIds.pass_btn_right).setTextColor(textColorInt)
    }



    /**
     * The icon is applied as the left view's background, not as a compound drawable.
     */
    fun setLeftDrawable(iconRes: Int) {
        findViewById<TextView>(ResourceIds.lib_pass_btn_left).setBackgroundResource(iconRes)
    }

    fun setLeftOnClickListener(onClickListener: View.OnClickListener) {
        findViewById<TextView>(ResourceIds.lib_pass_btn_left).setOnClickListener(onClickListener)
    }

    fun setOnRightClickListener(onClickListener:View.OnClickListener) {
        findViewById<TextView>(ResourceIds.pass_btn_right).setOnClickListener(onClickListener)
    }

    /**
     * Replaces any earlier title with the given text.
     */
    fun setTitleContent(title: String) {
        findViewById<TextView>(ResourceIds.passTitleTv).text = title
    }
}
