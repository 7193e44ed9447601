/*
 * Renders one order card: a title with the order number above a vertical list of CreateTaskBoxView
 * rows. Assigning an OrderViewModel sets the title, grows or shrinks the container so its child
 * count matches boxViewModels, and then binds each child to the model at the same index. Child
 * views are reused across assignments, so only the count difference is created or removed.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.*
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds.orderContainerLl
import com.evrario.extmse.driver.ViewIds.orderNoTv

class CreateTaskOrderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var viewModel: OrderViewModel? = null
        set(value) {
            field = value

            val vm = value ?: return
            findViewById<TextView>(orderNoTv).apply {
                // The title is the localized order_number label, a colon, then displayOrderNo.
                text = "${resources.getString(R.string.order_number)}:${vm.displayOrderNo}"
            }
            // Add or remove box views until there is one per box model
            val childCount = vm.boxViewModels.count()
            if (childCount > findViewById<LinearLayout>(orderContainerLl).childCount) {
                // end is the count difference minus one, the last index of the loop range; for 3
                // box models and 1 existing child, end is 1 and two new rows are appended.
                val end = childCount - findViewById<LinearLayout>(orderContainerLl).childCount - 1
                end.toRange().loop {
                    val boxView = CreateTaskBoxView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    }
                    findViewById<LinearLayout>(orderContainerLl).addView(boxView)
                }
            } else if (childCount < findViewById<LinearLayout>(orderContainerLl).childCount) {
                val end = findViewById<LinearLayout>(orderContainerLl).childCount - vm.boxViewModels.count() - 1
                end.toRange().loop {
                    // Rows are removed from the end, so the remaining children keep their
                    // positions and their indexes still line up with boxViewModels.
                    findViewById<LinearLayout>(orderContainerLl).removeViewAt(findViewById<LinearLayout>(orderContainerLl).childCount - 1)
                }
            }

            (findViewById<LinearLayout>(orderContainerLl).childCount - 1).toRange().loop {
                // The safe cast skips children that are not box rows. Each box row gets a 7f top
                // margin and the model at its own index.
                val boxView = findViewById<LinearLayout>(orderContainerLl).getChildAt(it) as? CreateTaskBoxView
                boxView?.sf()?.marginTop(7f)
                boxView?.viewModel = vm.boxViewModels[it]
            }
        }

    init {
        View.inflate(context, R.layout.view_create_task_order, this)
    }

    data class OrderViewModel(
        val orderId: String,
        val subOrderId: String,
        val customerOrderCode: String,
        val boxViewModels: MutableList<CreateTaskBoxView.BoxViewModel>
    ) {
        fun getUnscannedBoxCount(): Int {
            return boxViewModels.filter { it.unscanned }.size
        }

        /**
         * Falls back to orderId when customerOrderCode is empty; for example, code "" and id "A1"
         * give "A1".
         */
        val displayOrderNo: String get() = if (customerOrderCode.isNotEmpty()) customerOrderCode else orderId

        override fun toString(): String {
            return "ViewModel(orderId=$orderId, subOrderId=$subOrderId, customerOrderCode=$customerOrderCode, boxViewModels=$boxViewModels)"
        }
    }

}
