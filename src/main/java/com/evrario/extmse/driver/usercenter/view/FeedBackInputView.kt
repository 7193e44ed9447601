/*
 * Wraps an inflated text field with a live character counter and caps input at maxCount
 * characters. A TextWatcher registered in init checks the length after each edit, trims any
 * overflow, and switches the counter colour once the limit is reached. It then notifies
 * onTextChangedCallback. text exposes the current content as a String.
 */
package com.evrario.extmse.driver.usercenter.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import kotlinx.android.synthetic.main.view_feedback_input.view.*

class FeedBackInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    val maxCount = 80

    var onTextChangedCallback: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_feedback_input, this)

        feedBackContentEt.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(editable: Editable?) {
                val currentCount = editable.toString().length

                // setText re-enters afterTextChanged with exactly maxCount characters, so the
                // nested pass shows the counter. For example, pasting to reach 85 characters trims
                // the text to 80 and shows 80/80 in the limit colour.
                if (currentCount > maxCount) {
                    // Cut the input back to maxCount and keep the cursor at the end
                    feedBackContentEt.setText(editable?.subSequence(0, maxCount))
                    Selection.setSelection(feedBackContentEt.text, maxCount)
                } else if (currentCount == maxCount) {
                    feedBackNumTv.setTextColor(context.getColor(R.color.color_ff4c17))
                    feedBackNumTv.text = "$currentCount/$maxCount"
                } else {
                    feedBackNumTv.setTextColor(context.getColor(R.color.color_999999))
                    feedBackNumTv.text = "$currentCount/$maxCount"
                }
                // Runs on every pass, so after a trim the callback fires twice: once from the
                // nested pass and once here.
                onTextChangedCallback?.invoke()
            }

            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    // Reads the live field contents on each access instead of caching them.
    val text: String
        get() = feedBackContentEt.text.toString()


}
