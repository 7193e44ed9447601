/*
 * Inflates a two-label row that callers fill through setKeyValue, which writes the key and the
 * optional value into the labels.
 */
package com.evrario.extmse.driver.usercenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.evrario.extmse.driver.R
import kotlinx.android.synthetic.main.view_feedback_key_value.view.*

class FeedBackKeyValueView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_feedback_key_value, this)
    }

    fun setKeyValue(key: String, value: String?) {
        viewFeedBackKeyTv.text = key
        // A null value leaves the value label empty.
        viewFeedBackValueTv.text = value
    }

}
