/*
 * Extension that replaces an EditText's text and moves the cursor to its end.
 */
package com.evrario.extmse.driver.util

import android.widget.EditText

fun EditText.updateInputText(updateText: String?) {
    setText(updateText)
    setSelection(updateText?.length ?: 0)
}
