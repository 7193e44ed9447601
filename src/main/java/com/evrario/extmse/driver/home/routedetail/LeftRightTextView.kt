/*
 * A row of two text views, one on the left and one on the right, inflated from a layout into this
 * ConstraintLayout. XML attributes can preset both texts and a trailing icon on the left text.
 * After construction, the setters look up the same two children by id to change their text, color,
 * bold style, trailing icons and the right-hand click listener.
 */
package com.evrario.extmse.driver.home.routedetail

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R

import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.util.dp2pxApp

/**
 * 左右文案的控件
 */
class LeftRightTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0):
        ConstraintLayout(context, attrs, defStyle) {
    init {
        inflate(context, R.layout.view_left_right_text, this)
        // When the view is created in code without attributes, nothing is preset and both children
        // keep the layout's defaults.
        if(attrs!=null){
            val typedAttr = context.obtainStyledAttributes(attrs, R.styleable.LeftRightTextView)
            val leftText = typedAttr.getText(R.styleable.LeftRightTextView_leftText)
            val rightText = typedAttr.getText(R.styleable.LeftRightTextView_rightText)
            val leftDrawable = typedAttr.getDrawable(R.styleable.LeftRightTextView_leftTextDrawable)
            // The padding falls back to 0 when the attribute is absent. The float dimension is
            // truncated to whole pixels below.
            val drawablePadding = typedAttr.getDimension(R.styleable.LeftRightTextView_leftTextDrawablePadding, 0F)
            findViewById<TextView>(ViewIds.leftTextView).text = leftText
            // The drawable goes in the end slot, after the text, sized to its intrinsic bounds.
            findViewById<TextView>(ViewIds.leftTextView).setCompoundDrawablesWithIntrinsicBounds(null, null,leftDrawable, null)
            findViewById<TextView>(ViewIds.leftTextView).compoundDrawablePadding = drawablePadding.toInt()
            findViewById<TextView>(ViewIds.rightTextView).text = rightText
            // The typed array has to be recycled after the last read from it.
            typedAttr.recycle()
        }
    }
    fun getLeftTextView(): TextView {
        return findViewById(ViewIds.leftTextView)
    }

    @SuppressLint("ResourceType")
    fun setLeftRightDrawableEnd(left_drawable_id: Int) {
        val sourceDrawable = resources.getDrawable(left_drawable_id)
        // setCompoundDrawables uses the bounds exactly as they are set. A drawable with its
        // default empty bounds would not show, so the bounds are set to its intrinsic size first.
        sourceDrawable.setBounds(
                0,
                0,
                sourceDrawable.intrinsicWidth,
                sourceDrawable.intrinsicHeight
        )
        findViewById<TextView>(ViewIds.leftTextView).setCompoundDrawables(
                null,
                null,
                sourceDrawable,
                null
        )
    }

    fun setLeftText(text: String?) {
        findViewById<TextView>(ViewIds.leftTextView).text = text
    }

    @SuppressLint("ResourceType")
    fun setLeftTextColor(color_id: Int) {
        findViewById<TextView>(ViewIds.leftTextView).setTextColor(resources.getColor(color_id))
    }

    fun setLeftTextStyle(boldStyle: Boolean) {
        // Fake bold thickens the glyphs through the paint instead of switching to a bold typeface.
        findViewById<TextView>(ViewIds.leftTextView).paint.isFakeBoldText = boldStyle
    }

    fun setRightClickListener(clickListener: OnClickListener) {
        findViewById<TextView>(ViewIds.rightTextView).setOnClickListener(clickListener)
    }

    @SuppressLint("ResourceType")
    fun setRightColor(color_id: Int) {
        findViewById<TextView>(ViewIds.rightTextView).setTextColor(resources.getColor(color_id))
    }

    @SuppressLint("ResourceType")
    fun setRightImage(rid: Int) {
        // Sets a fixed 5 dp gap between the right text and the icon placed after it.
        findViewById<TextView>(ViewIds.rightTextView).compoundDrawablePadding = dp2pxApp(5f)
        val sourceDrawable = resources.getDrawable(rid)
        sourceDrawable.setBounds(0, 0, sourceDrawable.intrinsicWidth, sourceDrawable.intrinsicHeight)
        findViewById<TextView>(ViewIds.rightTextView).setCompoundDrawables(null, null, sourceDrawable, null)
    }
    fun setRightText(text: CharSequence?) {
        findViewById<TextView>(ViewIds.rightTextView).text = text
    }

}
