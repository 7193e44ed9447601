/*
 * A card for one line in task creation: it shows start and end names, a vertical stack of
 * CreateTaskOrderView children and a coloured box-count summary. Assigning viewModel drives all
 * rendering. The setter resizes the order container to the model list, gives each child its model,
 * then rebuilds the summary. The delete icon passes this view to the current model's
 * onDeleteClickCallback. Views stay as they are until viewModel is assigned again.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.loop
import app.extensions.marginTop
import app.extensions.toRange
import app.extensions.sf
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlin.math.max

class ScanLineView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_create_task, this)

        // With no model set, a tap on the icon is only tracked.
        findViewById<ImageView>(ViewIds.deleteLineIv).setOnClickListener {
            viewModel?.onDeleteClickCallback?.invoke(this@ScanLineView)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * The vars here can be changed in place, but the view redraws only when the whole ViewModel is
     * reassigned through the setter.
     */
    data class ViewModel(
        val lineId: String,
        val startName: String,
        val endName: String,
        var totalWaitScanBoxCount: Int,
        var orderViewModels: MutableList<CreateTaskOrderView.OrderViewModel>,
        var signatureLists: List<SignatureData>?,
        val onDeleteClickCallback: (ScanLineView) -> Unit
    )
    var viewModel: ViewModel? = null
        set(value) {
            // The field is stored first because updateScanSummary reads the property, not the
            // setter argument.
            field = value
            // Assigning null clears the reference but leaves the old names, children and summary
            // on screen.
            if (value == null) return
            findViewById<TextView>(ViewIds.startNameTv).text = value.startName
            findViewById<TextView>(ViewIds.endNameTv).text = value.endName
            // When there are more models than rows, full-width CreateTaskOrderView children are
            // appended, so existing rows are reused rather than rebuilt.
            if (value.orderViewModels.size > findViewById<LinearLayout>(ViewIds.orderContainerLl).childCount) {
                value.orderViewModels.size.minus(findViewById<LinearLayout>(ViewIds.orderContainerLl).childCount).minus(1).toRange().loop {
                    findViewById<LinearLayout>(ViewIds.orderContainerLl).addView(CreateTaskOrderView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    })
                }
            }
            else if (value.orderViewModels.size < findViewById<LinearLayout>(ViewIds.orderContainerLl).childCount) {
                // Extra rows are removed from the end, so the leading children that get reused
                // keep their positions.
                findViewById<LinearLayout>(ViewIds.orderContainerLl).childCount.minus(value.orderViewModels.size).minus(1).toRange().loop {
                    findViewById<LinearLayout>(ViewIds.orderContainerLl).removeViewAt(findViewById<LinearLayout>(ViewIds.orderContainerLl).childCount - 1)
                }
            }
            // After resizing, child i is paired with orderViewModels[i]. Children that are not
            // CreateTaskOrderView are skipped by the as? casts.
            findViewById<LinearLayout>(ViewIds.orderContainerLl).childCount.let {
                (it - 1).toRange().loop {
                    (findViewById<LinearLayout>(ViewIds.orderContainerLl).getChildAt(it) as? CreateTaskOrderView)?.sf()?.apply {
                        marginTop(15f)
                    }
                    (findViewById<LinearLayout>(ViewIds.orderContainerLl).getChildAt(it) as? CreateTaskOrderView)?.viewModel = value.orderViewModels[it]
                }
            }

            updateScanSummary()
        }

    /**
     * Sums getUnscannedBoxCount over all orders and subtracts that from totalWaitScanBoxCount,
     * floored at zero. For example, a total of 10 with a sum of 4 shows 4 and 6, while a sum of 12
     * shows 12 and 0. A missing model counts as 0 for both.
     */
    private fun updateScanSummary() {
        val scanned = viewModel?.orderViewModels?.sumBy {
            it.getUnscannedBoxCount()
        } ?: 0
        val left = max((viewModel?.totalWaitScanBoxCount ?:0) - scanned, 0)

        val scannedStr = ResourceUtils.getString(R.string.scanned)
        val boxesStr = ResourceUtils.getString(R.string.boxes)
        // A full-width comma separates the two halves of the sentence.
        val xStr = "，"
        val remainingStr = ResourceUtils.getString(R.string.remaining)

        val spanned = SpannableStringBuilder("$scannedStr$scanned$boxesStr$xStr$remainingStr$left$boxesStr")
        // The blue span starts after the scanned label and ends after the number, so it covers
        // only the digits. A 3-character label with count 12 colours characters 3 to 5.
        spanned.setSpan(ForegroundColorSpan(Color.parseColor("#1D76DF")), scannedStr.length, "$scannedStr$scanned".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Offsets are measured with remainingStr, the label the text holds, so the red span
        // lands on the number.
        spanned.setSpan(ForegroundColorSpan(Color.parseColor("#E12F2F")), "$scannedStr$scanned$boxesStr$xStr$remainingStr".length, "$scannedStr$scanned$boxesStr$xStr$remainingStr$left".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(ViewIds.scanResultTv).text = spanned
    }
}
