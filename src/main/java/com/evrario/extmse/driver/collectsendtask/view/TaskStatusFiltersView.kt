/*
 * Shows task status filters over a shadow overlay. Each filter TextView carries its TaskFilterType
 * as its tag. Both taps and selectFilterType go through chooseFilter, which greys the other
 * options, highlights the chosen one, records it and notifies onStatusChosenListener. Tapping the
 * shadow hides the whole view.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class TaskStatusFiltersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This receives null if the view's tag is not a TaskFilterType. It is not called for the
     * initial All selection made in init, because it is still null at that point.
     */
    var onStatusChosenListener : ((TaskFilterType?) -> Unit)? = null

    var currentChosenType: TaskFilterType? = null

    init {
        View.inflate(context, R.layout.view_medician_task_status_filters, this)

        // Labels are read from XML attributes by index: 0 labels All, 1 labels NoReceipt and 2
        // labels Receipt. Reordering the styleable attributes would move the labels.
        context.obtainStyledAttributes(attrs, R.styleable.TaskStatusFiltersView).run {
            findViewById<TextView>(ViewIds.allTv).text = this.getText(0)
            findViewById<TextView>(ViewIds.receiptTv).text = this.getText(2)
            findViewById<TextView>(ViewIds.noReceiptTv).text = this.getText(1)
        }

        // markSelected and chooseFilter read these tags back to find the chosen type.
        findViewById<TextView>(ViewIds.allTv).tag = TaskFilterType.All
        findViewById<TextView>(ViewIds.receiptTv).tag = TaskFilterType.Receipt
        findViewById<TextView>(ViewIds.noReceiptTv).tag = TaskFilterType.NoReceipt

        chooseFilter(findViewById(ViewIds.allTv))

        findViewById<ConstraintLayout>(ViewIds.filterCl).run {
            // Every child of filterCl is cast to TextView, so any other kind of child throws
            // during construction. deselectOthers makes the same assumption.
            for (i in 0 until this.childCount) {
                (this.getChildAt(i) as TextView).run {
                    setOnClickListener {
                        chooseFilter(it as TextView)
                        UatuViewTrackingManager.trackViewOnClick(it)
                    }
                }
            }
        }

        findViewById<View>(ViewIds.filterShadowView).setOnClickListener {
            // This hides this whole view, not just the shadow.
            visibility = View.GONE
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Consume clicks on the overlay so they don't reach the views beneath it
        setOnClickListener {
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun deselectOthers(currentSelectedView: TextView) {
        findViewById<ConstraintLayout>(ViewIds.filterCl).run {
            for (i in 0 until this.childCount) {
                (this.getChildAt(i) as TextView).run {
                    if (this != currentSelectedView) {
                        isSelected = false
                        // This removes the check icon that markSelected places on the right.
                        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        setTextColor(ContextCompat.getColor(context, R.color.color_999999))
                    }
                }
            }
        }
    }

    private fun markSelected(view: TextView) {
        view.run {
            currentChosenType = view.tag as? TaskFilterType
            isSelected = true
            setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.icon_task_filter_selected), null)
            setTextColor(ContextCompat.getColor(context, R.color.color_333333))
        }
    }

    /**
     * Deselecting first and marking second leaves exactly one option selected. The listener runs
     * last, after currentChosenType is updated.
     */
    private fun chooseFilter(view: TextView) {
        deselectOthers(view)
        markSelected(view)
        onStatusChosenListener?.invoke(view.tag as? TaskFilterType)
    }

    /**
     * This also fires onStatusChosenListener. Any type not matched here leaves the selection
     * unchanged.
     */
    fun selectFilterType(taskFilterType: TaskFilterType) {
        when (taskFilterType) {
            TaskFilterType.All -> chooseFilter(findViewById(ViewIds.allTv))
            TaskFilterType.Receipt -> chooseFilter(findViewById(ViewIds.receiptTv))
            TaskFilterType.NoReceipt -> chooseFilter(findViewById(ViewIds.noReceiptTv))
            else -> {}
        }
    }

}
