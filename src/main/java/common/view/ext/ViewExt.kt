package common.view.ext

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Takes the focus and opens the soft keyboard on this view. */
fun View.focusAndShowKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
