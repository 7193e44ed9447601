package com.evrario.extmse.driver.paging

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

fun View.setOnClickListenerEx(
    delayMillis: Long = 1000,
    onClick: (View) -> Unit
) {
    setOnClickListener(ThrottledClickListener(delayMillis, onClick))
}

fun View.isHidden(hidden: Boolean) {
    visibility = if (hidden) View.INVISIBLE else View.VISIBLE
}

fun EditText.limitDecimalLength(decimalLength: Int = 2, onLimited: (() -> Unit)? = null) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            val chars = editable.toString().toCharArray()
            val dotIndex = chars.indexOf('.')
            // Cut off the digits beyond the allowed number of decimals
            if (dotIndex != -1 && dotIndex < (editable?.length ?: 0) - decimalLength - 1) {
                editable?.substring(0..dotIndex + decimalLength).apply {
                    this?.apply {
                        setText(this)
                        setSelection(length)
                    }
                }
                onLimited?.invoke()
                return
            }
            onLimited?.invoke()
        }
    })
}
