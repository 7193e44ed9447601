/*
 * Shows a full-screen dialog listing a mixed list of order headers, category rows, box rows and
 * divider strings. The constructor counts unscanned and abnormal boxes for the title. It then
 * hands the whole list, unchanged, to BoxListAdapter. The adapter picks a layout for each item
 * from its runtime type and fills it through the BoxListViewHolder bind method for that type. An
 * empty list shows the empty-text view and hides the list instead, and show and dismiss ignore
 * calls that would not change whether the dialog is showing.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class HandoverOrderBoxListDialog(activity: Activity, orderInfoList: ArrayList<Any>) : Dialog(activity, R.style.Dialog) {
    init {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(View.inflate(activity, R.layout.dialog_handover_order_boxlist, null))
        // Closing reports the click to the tracking manager after the dialog is dismissed.
        findViewById<TextView>(ViewIds.closeTv).setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // With nothing to show, no adapter or layout manager is attached, and the title still
        // reads zero boxes.
        if (orderInfoList.isEmpty()) {
            findViewById<TextView>(ViewIds.titleTv).text = ResourceUtils.getString(R.string.not_scanned) + " 0 " + ResourceUtils.getString(R.string.boxes)
            findViewById<RecyclerView>(ViewIds.orderBoxListRv).visibility = View.GONE
            findViewById<TextView>(ViewIds.emptyTv).visibility = View.VISIBLE
        } else {
            // Only box rows are counted: order headers, dividers and category rows are skipped
            val boxList = orderInfoList.filter { (it as? DialogItemOrderInfo) == null && it != "devider" && (it as? DialogItemCategoryInfo) == null }
            // The cast requires every item left after the filter to be a DialogItemBoxInfo.
            // Example: order header, UnScanned box, Abnormal box, UnScanned box, "devider" gives
            // notScannedCount 2 and abnormalCount 1.
            val notScannedCount = boxList.filter { (it as DialogItemBoxInfo).boxType == BoxType.UnScanned }.size
            val abnormalCount = boxList.filter { (it as DialogItemBoxInfo).boxType == BoxType.Abnormal }.size

            findViewById<TextView>(ViewIds.titleTv).text = ResourceUtils.getString(R.string.not_scanned) + " " +
                    "$notScannedCount" + " " +
                    ResourceUtils.getString(R.string.boxes) + " " +
                    ResourceUtils.getString(R.string.delivery_exception_btn) + " " +
                    "$abnormalCount" + " " +
                    ResourceUtils.getString(R.string.boxes)
            findViewById<RecyclerView>(ViewIds.orderBoxListRv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.emptyTv).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.orderBoxListRv).run {
                layoutManager = LinearLayoutManager(activity)
                // The adapter gets the full list, with headers, categories and dividers included,
                // not the filtered boxList.
                adapter = BoxListAdapter(orderInfoList)
                addItemDecoration(SpacingItemDecoration())
            }
        }
    }

    override fun dismiss() {
        // A second dismiss, such as one that comes after the dialog is already gone, returns here
        // without calling the base method.
        if (!(isShowing)) { return }
        super.dismiss()
    }

    override fun show() {
        if (isShowing) { return }
        // The window attributes are set before super.show, so the dialog opens centred and filling
        // the screen.
        this.window!!.run {
            val params = this.attributes
            params.gravity = Gravity.CENTER
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            attributes = params
        }
        super.show()
    }

    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // This overwrites whatever the base call set: 10 raw pixels above and below each item,
            // so adjacent items sit 20 pixels apart.
            outRect.set(0, 10, 0, 10)
        }
    }

    class BoxListAdapter(private val totalOrders: ArrayList<Any>) : RecyclerView.Adapter<BoxListViewHolder>() {
        override fun getItemCount(): Int {
            return this.totalOrders.size
        }

        /**
         * These type codes must match the layout choice in onCreateViewHolder and the casts in
         * onBindViewHolder. Any item that is not one of the three info types, such as the
         * "devider" string, gets 3.
         */
        override fun getItemViewType(position: Int): Int {
            val orderInfo = this.totalOrders[position]
            return when {
                (orderInfo as? DialogItemOrderInfo) != null -> 0
                (orderInfo as? DialogItemBoxInfo) != null -> 1
                (orderInfo as? DialogItemCategoryInfo) != null -> 2
                else -> 3
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxListViewHolder {
            val resId = when (viewType) {
                0 -> R.layout.view_item_orderbox_dialog
                1 -> R.layout.view_item_box_dialog
                2 -> R.layout.view_item_category_dialog
                else -> R.layout.view_item_box_devider
            }
            // Inflating without a parent drops the layout root's params, so width and height are
            // set explicitly on the next line.
            val itemView = View.inflate(parent.context, resId, null)
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return BoxListViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BoxListViewHolder, position: Int) {
            // Type 3 rows are dividers and have nothing to bind.
            when (getItemViewType(position)) {
                0 -> (this.totalOrders[position] as DialogItemOrderInfo).run {
                    holder.bindOrder(this.orderId, this.subOrderId, this.endStationId)
                }
                1 -> (this.totalOrders[position] as DialogItemBoxInfo).run {
                    // The label is the box_code string, then the item's number, then a colon.
                    holder.bindBox(ResourceUtils.getString(R.string.box_code) + this.number + ":", this.boxCode, this.boxPieces, this.isShowBoxCount)
                }
                2 -> (this.totalOrders[position] as DialogItemCategoryInfo).run {
                    holder.bindCategory(this.category)
                }
            }
        }
    }

    class BoxListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindCategory(category: String) {
            with(itemView) {
                findViewById<TextView>(R.id.categoryTv).text = category
            }
        }

        fun bindBox(number: String, boxCode: String, boxPieces: Int, isShowBoxCount: Boolean) {
            with(itemView) {
                findViewById<TextView>(R.id.noTv).text = number
                findViewById<TextView>(R.id.boxCodeTv).text = boxCode
                val skuCountTv = findViewById<TextView>(R.id.skuCountTv)
                val skuCountRow = findViewById<LinearLayout>(R.id.skuCountLl)
                // The arrow is hidden on every box row in this dialog.
                findViewById<ImageView>(R.id.arrowIv).visibility = View.GONE
                // The piece-count row shows only when counting is enabled and there is at least
                // one piece. With boxPieces 0 it stays hidden even when isShowBoxCount is true,
                // though its text is still set.
                if (isShowBoxCount) {
                    skuCountRow.visibility = if (boxPieces > 0) View.VISIBLE else View.GONE
                    skuCountTv.text = boxPieces.toString() + ResourceUtils.getString(R.string.sku_pieces)
                } else {
                    skuCountRow.visibility = View.GONE
                }
            }
        }

        fun bindOrder(orderId: String, subOrderId: String, endStationId: String) {
            with(itemView) {
                findViewById<TextView>(R.id.endStationTv).text = endStationId
                // The title text ends in a full-width colon after the order_number string.
                findViewById<TextView>(R.id.orderIdTitleTv).text = "${ResourceUtils.getString(R.string.order_number)}："
                findViewById<TextView>(R.id.orderIdTv).text = orderId
                findViewById<TextView>(R.id.subOrderIdTv).text = subOrderId
            }
        }
    }
}
