/*
 * Shows a list of exception records by keeping one HistoryDetailExceptionInfoItemView per entry
 * inside exceptionViewsLl. The viewModel setter first grows or shrinks the number of rows toward
 * the list size, then assigns each row its item model by position. Each item view rebinds itself
 * from that assignment.
 */
package com.evrario.extmse.driver.usercenter.history.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import app.extensions.loop
import app.extensions.marginBottom
import app.extensions.toRange
import app.extensions.sf
import kotlinx.android.synthetic.main.view_history_detail_exception_info.view.*

class HistoryDetailExceptionInfoView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        View.inflate(context, R.layout.view_history_detail_exception_info, this)
    }

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // A null model is stored, but the current rows are left as they are.
            if (value == null) return
            val childCount = exceptionViewsLl.childCount
            val listCount = value.list.size
            if (childCount < listCount) {
                (listCount - childCount - 1).toRange().loop {
                    // New rows are appended after the rows kept for reuse, and each one spans the
                    // parent's width.
                    val itemView = HistoryDetailExceptionInfoItemView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        sf().marginBottom(15f)
                    }
                    exceptionViewsLl.addView(itemView)
                }
            } else if (childCount > listCount) {
                // Extra rows are dropped from the front; for example, 4 rows and 2 entries remove
                // the first 2, and the remaining 2 are rebound below.
                exceptionViewsLl.removeViews(0, (childCount - listCount))
            }

            (exceptionViewsLl.childCount - 1).toRange().loop { index ->
                (exceptionViewsLl.getChildAt(index) as? HistoryDetailExceptionInfoItemView)?.let {
                    // Children that are not item views are skipped, and each row takes the list
                    // entry at its own child position.
                    it.viewModel = value.list[index]
                }
            }
        }

    data class ViewModel(
        val list: List<HistoryDetailExceptionInfoItemView.ViewModel>
    )
}
