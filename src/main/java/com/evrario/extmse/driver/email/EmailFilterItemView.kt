/*
 * Shows one email address in a single text view and colours the first occurrence of a search key
 * inside it. Assigning viewModel starts the highlight pass. That pass rebuilds the spannable text
 * from scratch each time, so the view keeps no other state.
 */
package com.evrario.extmse.driver.email

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

class EmailFilterItemView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * A non-null value redraws the text. Setting null leaves the previously shown text in place.
     */
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            highlightEmail()
        }

    private fun highlightEmail() {
        viewModel?.let { viewModel ->
            kotlin.run {
                val spannableString: SpannableString = SpannableString(viewModel.email)
                val beginIndex: Int = viewModel.email.indexOf(viewModel.highLightKey)
                if (viewModel.email.isNotEmpty() && beginIndex != -1) {
                    spannableString.setSpan(
                            ForegroundColorSpan(Color.parseColor("#1D76DF")),
                            beginIndex,
                            beginIndex + viewModel.highLightKey.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                findViewById<TextView>(ViewIds.filterEmailTv).text = spannableString
            }
        }
    }
    init {
        inflate(context, R.layout.view_emial_filter_item, this)
        setBackgroundColor(ResourceUtils.getColor(R.color.white))
        this.setPadding(ResourceUtils.dpToPx(16f),0,0,ResourceUtils.dpToPx(16f))

    }

    data class ViewModel(
            val email: String, val highLightKey: String
    )
}
