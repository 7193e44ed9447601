/*
 * Cleans up the text of an amount field while the user types. It strips a leading zero that is not
 * followed by a point, keeps at most four digits after the point, and turns a lone "." into "0.".
 * Each setText call here runs this watcher again on the new text.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail.assist

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class AmountTextWatcher(val editText: EditText) :TextWatcher {

    //文本监听的3个接口

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Puts the cursor at the end of the current text before every change.
        editText.setSelection(s?.length ?: 0)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s?.length ?: 0 > 1) {

            // For example, "05" becomes "5", while "0.5" is kept and only moves the cursor to the
            // end.
            if (s!![0] == '0' && s[1] != '.') {
                editText.setText(s.subSequence(1, s.length).toString())
            } else {
                editText.setSelection(s.length)
            }
        } else {
            editText.setSelection(s?.length?:0)
        }


        if (s.toString().contains(".")) {

            // Counts the digits after the point. For "1.23456", 7 - 1 - 1 = 5 > 4, so the text is
            // cut to substring(0, 6) = "1.2345".
            if ((s?.length ?: 0) - 1 - s.toString().indexOf(".") > 4) {
                val truncated = s.toString().subSequence(0, s.toString().indexOf(".") + 4 + 1).toString()
                editText.setText(truncated)
                editText.setSelection(truncated.length)
            }
            // substring(0) is the whole trimmed text, so this matches only when the field holds
            // nothing but ".".
            if (s.toString().trim().toString().substring(0) == ".") {
                val withLeadingZero = "0$s"
                editText.setText(withLeadingZero)
                editText.setSelection(withLeadingZero.length)
            }
        }

    }
}
