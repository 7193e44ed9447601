/*
 * Sets the window's alpha by editing its attributes and assigning them back so the change is
 * applied.
 */
package app.extensions

import android.view.Window

fun Window.sf(): TextViewHolder<Window> {
    return TextViewHolder(this)
}

fun TextViewHolder<out Window>.backgroundAlpha(alpha: Float) {
    val layoutParams = origin.attributes
    layoutParams.alpha = alpha
    origin.attributes = layoutParams
}
