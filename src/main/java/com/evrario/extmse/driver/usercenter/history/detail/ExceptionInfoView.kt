/*
 * Shows a vertical list of exception entries in the inflated layout and reuses the
 * ExceptionItemView children already there. Assigning viewModel first brings the container's child
 * count in line with the list. It adds new item views when there are too few and removes surplus
 * ones from the front when there are too many. It then passes each list entry to the child at the
 * same index. The setter looks up the container by id, which works because init inflates the
 * layout when the view is built.
 */
package com.evrario.extmse.driver.usercenter.history.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import app.extensions.loop
import app.extensions.marginBottom
import app.extensions.sf
import app.extensions.toRange

class ExceptionInfoView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    data class ViewModel(
        val list: List<ExceptionItemView.ViewModel>
    )

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // Assigning null only stores it, so the children keep showing their last bound
            // content.
            if (value == null) return
            val exceptionViewsView = findViewById<LinearLayout>(ViewIds.exceptionViewsLl)
            val viewChildCount = exceptionViewsView.childCount
            val viewModelChildCount = value.list.size
            when {
                // When the list is longer than the container, new item views are appended in this
                // loop, and the binding pass below fills them.
                viewChildCount < viewModelChildCount -> (viewModelChildCount - viewChildCount - 1).toRange().loop {
                    findViewById<LinearLayout>(ViewIds.exceptionViewsLl).addView(
                        ExceptionItemView(context).apply {
                            // Each new item fills the container's width and wraps its own height.
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            sf().marginBottom(15F)
                        }
                    )
                }
                // Surplus views are taken from the start. With 5 children and 3 entries,
                // removeViews(0, 2) drops the first two, and the remaining three are rebound to
                // the list.
                viewChildCount > viewModelChildCount -> findViewById<LinearLayout>(
                    ViewIds.exceptionViewsLl
                ).removeViews(0, viewChildCount - viewModelChildCount)
            }
            (exceptionViewsView.childCount - 1).toRange().loop { i ->
                (findViewById<LinearLayout>(ViewIds.exceptionViewsLl).getChildAt(i) as? ExceptionItemView)?.viewModel =
                    value.list[i]
            }
        }

    init {
        View.inflate(context, R.layout.view_history_detail_exception_info, this)
    }

}
