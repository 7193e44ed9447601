/*
 * Extensions on a TextViewHolder whose origin is a TextView. They set compound drawables, set the
 * text color from a color resource, and pick a default typeface style from a State value.
 */
package app.extensions

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.TextView

fun TextView.sf(): TextViewHolder<TextView> {
    return TextViewHolder(this)
}

fun TextViewHolder<out TextView>.updateDrawables(
    left: Drawable? = null, top: Drawable? = null, right: Drawable? = null, bottom: Drawable? = null
) {
    // Null leaves that side without a drawable. Each drawable is bounded to its own intrinsic
    // size.
    origin.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

fun TextViewHolder<out TextView>.updateTextColor(colorRes: Int) {
    origin.setTextColor(origin.context.resources.getColor(colorRes))
}

fun TextViewHolder<out TextView>.textStyle(value: State) {
     // The when has no else, so every State member must have a branch; for example, Failure gives
     // an italic typeface.
     origin.typeface = Typeface.defaultFromStyle(
        when (value) {
            State.Loading -> Typeface.NORMAL
            State.Success -> Typeface.BOLD
            State.Failure -> Typeface.ITALIC
            State.Idle -> Typeface.BOLD_ITALIC
        }
    )
    origin.invalidate()
}
