package com.evrario.lib.nxdesignx.stepper

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow

/**
 * A popup with a number field under the stepper's count: each keystroke goes to [onInput], the
 * text typed goes to [onFinish] when the popup closes.
 */
class InputPopWindow(context: Context, private val onInput: (String) -> Unit, private val onFinish: (String) -> Unit) :
    PopupWindow(EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER }, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true) {
    private val input = contentView as EditText

    init {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = onInput(s.toString())
        })
        setOnDismissListener { onFinish(input.text.toString()) }
    }

    fun show(anchor: View, text: String, maxLength: Int) {
        input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        input.setText(text)
        input.setSelection(input.text.length)
        showAsDropDown(anchor)
    }
}
