/*
 * Shows one line's card with its start and end names, one CreateTaskOrderView row per order view
 * model, and a colored scan summary. Assigning viewModel drives all of it: it fills the names,
 * grows or shrinks the order container, gives each row its order model, then rebuilds the summary
 * from those models.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.SignatureData
import app.extensions.loop
import app.extensions.marginTop
import app.extensions.sf
import app.extensions.toRange
import app.resources.ResourceUtils
import kotlinx.android.synthetic.main.view_create_task.view.*

class CreateTaskView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_create_task, this)
        // A click on the delete icon passes this view to the current view model's callback and
        // does nothing while viewModel is null.
        deleteLineIv.setOnClickListener {
            viewModel?.onDeleteClickCallback?.invoke(this)
        }
    }

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // Assigning null stores it and returns early, so the previous names, rows and summary
            // stay on screen.
            if (value == null) return
            startNameTv.text = value.startName
            endNameTv.text = value.endName

            // 让子视图数量与订单数量一致
            if (value.orderViewModels.size > orderContainerLl.childCount) {
                (value.orderViewModels.size - orderContainerLl.childCount - 1).toRange().loop {
                    // Added rows fill the width and wrap their height, and they get their view
                    // models in the pass below.
                    orderContainerLl.addView(CreateTaskOrderView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    })
                }
            } else if (value.orderViewModels.size < orderContainerLl.childCount) {
                (orderContainerLl.childCount - value.orderViewModels.size - 1).toRange().loop {
                    orderContainerLl.removeViewAt(orderContainerLl.childCount - 1)
                }
            }

            (orderContainerLl.childCount - 1).toRange().loop {
                (orderContainerLl.getChildAt(it) as? CreateTaskOrderView)?.run {
                    // Only CreateTaskOrderView children are updated, each taking a 15f top margin
                    // and the order view model at its own index.
                    sf().marginTop(15f)
                    viewModel = value.orderViewModels[it]
                }
            }

            updateScanSummary()
        }

    private fun updateScanSummary() {
        // The count adds up each order's getUnscannedBoxCount(). Remaining is the total minus that
        // sum, floored at zero: a total of 10 with a sum of 3 gives 7, and a sum of 12 gives 0.
        var scannedCount = 0
        viewModel?.orderViewModels?.forEach {
            scannedCount += it.getUnscannedBoxCount()
        }
        val waitScanBoxCount = Math.max((viewModel?.totalWaitScanBoxCount ?: 0) - scannedCount, 0)
        val scannedText = ResourceUtils.getString(R.string.scanned)
        val scanResultString =
                "$scannedText$scannedCount${ResourceUtils.getString(R.string.boxes)}，${ResourceUtils.getString(R.string.remaining)}$waitScanBoxCount${ResourceUtils.getString(R.string.boxes)}"
        val ssb = SpannableStringBuilder().append(scanResultString)
        // Each span's offsets are the lengths of the text before and through its number, so only
        // the digits are colored. For example, a count of 12 colors the two characters after the
        // label.
        ssb.setSpan(
                ForegroundColorSpan(Color.parseColor("#1D76DF")),
                scannedText.length,
                (scannedText + scannedCount).length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
                ForegroundColorSpan(Color.parseColor("#E12F2F")),
                (scannedText + scannedCount + ResourceUtils.getString(R.string.boxes) + "，" + ResourceUtils.getString(R.string.remaining)).length,
                (scannedText + scannedCount + ResourceUtils.getString(R.string.boxes) + "，" + ResourceUtils.getString(R.string.remaining) + waitScanBoxCount).length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        scanResultTv.text = ssb
    }

    // totalWaitScanBoxCount and orderViewModels are var, but changing them does not redraw
    // anything; the view refreshes only when viewModel is assigned again.
    data class ViewModel(
            val lineId: String,
            val startName: String,
            val endName: String,
            var totalWaitScanBoxCount: Int,
            var orderViewModels: List<CreateTaskOrderView.OrderViewModel>,
            var signatureLists: List<SignatureData>?,
            val onDeleteClickCallback: (createTaskView: CreateTaskView) -> Unit
    )
}
