/*
 * Builds its four children in code instead of inflating a layout, and stacks them centred in a
 * vertical LinearLayout. The properties pass straight through to those children, so reading one
 * returns what the child currently holds, not a cached copy.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The empty state laid over the commit page when the stop has nothing left to deliver: an image,
 * a title, a subtitle and a tap text.
 */
class EmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val imageView = ImageView(context)
    private val titleTv = TextView(context)
    private val subtitleTv = TextView(context)
    private val tapTv = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // The children are added in this order, so the image sits at the top and the tap text at
        // the bottom. Each child wraps its content.
        listOf(imageView, titleTv, subtitleTv, tapTv).forEach { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
    }

    /**
     * Unlike the other colour setters, this one takes a colour resource id and resolves it through
     * the view's context.
     */
    fun setBgColor(colorRes: Int) = setBackgroundColor(ContextCompat.getColor(context, colorRes))

    var stateImage: Drawable?
        get() = imageView.drawable
        set(value) = imageView.setImageDrawable(value)
    var stateTitle: CharSequence?
        get() = titleTv.text
        set(value) { titleTv.text = value }
    var stateTitleColor: Int
        get() = titleTv.currentTextColor
        set(value) = titleTv.setTextColor(value)
    var stateSubtitle: CharSequence?
        get() = subtitleTv.text
        set(value) { subtitleTv.text = value }
    var stateSubtitleColor: Int
        get() = subtitleTv.currentTextColor
        set(value) = subtitleTv.setTextColor(value)

    fun setStateTapTitle(title: CharSequence) { tapTv.text = title }

    fun setStateTapTitleColor(color: Int) = tapTv.setTextColor(color)
}
