/*
 * Wraps an EditText in a TextViewHolder and adapts TextView's three-method TextWatcher to optional
 * lambdas, so callers only supply the stages they need.
 */
package app.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 * @Desc : TextView 及其子类的拓展函数
 */

fun EditText.wrapEditText(): TextViewHolder<EditText> = TextViewHolder(this)

/**
 * Registers a watcher whose before and on-change stages do nothing, so only the afterChange
 * callback runs.
 */
fun TextViewHolder<out TextView>.afterTextChanged(callback: (editable: Editable) -> Unit)
        = addTextChangedListener(afterChange = callback)


fun TextViewHolder<out TextView>.addTextChangedListener(
    beforeChange: ((sequence: CharSequence, start: Int, count: Int, after: Int) -> Unit)? = null,
    onChange: ((sequence: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null,
    afterChange: ((editable: Editable) -> Unit)? = null
) {
    // Each call adds a new watcher, and nothing here removes one, so calling this twice makes each
    // callback fire twice per edit.
    origin.addTextChangedListener(object : TextWatcher {

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
            // A null lambda means that stage is skipped; the arguments are passed through
            // unchanged.
            beforeChange?.invoke(sequence, start, count, after)
        }


        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            onChange?.invoke(sequence, start, before, count)
        }


        override fun afterTextChanged(editable: Editable) {
            afterChange?.invoke(editable)
        }
    })
}
