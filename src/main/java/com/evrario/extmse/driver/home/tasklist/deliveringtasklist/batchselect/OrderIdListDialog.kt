/*
 * Shows a waybill id and the order codes tied to it in a full-screen dialog that can only be
 * closed from its close icon. When the SF flag is set, the title and each row show the SF waybill
 * number instead of the displayed order code. The adapter caps the rows at maxCount, and an item
 * decoration pads each row; when the list is longer than the cap, it also draws a grey hint under
 * the last shown row. The list height is fixed once at construction, and show and dismiss ignore
 * repeated calls.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.batchselect

import com.evrario.extmse.driver.util.dp2pxApp
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.OrderIdInfoItemModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class OrderIdListDialog(context: Context, private val waybillId: String, val orderIdList: List<OrderIdInfoItemModel>, private val isSfWaybill: Boolean = false) : Dialog(context, R.style.Dialog) {
    val maxCount = 100
    private val itemPadding = dp2pxApp(5f)
    val textSize = dp2pxApp(12f)
    /**
     * run returns the configured Paint through this; inside the block, textSize is the Paint's own
     * property, so the dialog's pixel size needs the qualified this.
     */
    val paint = Paint().run {
        color = Color.parseColor("#999999")
        textSize = this@OrderIdListDialog.textSize.toFloat()
        this
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(context, R.layout.dialog_waybill_orderids, null).apply {
            findViewById<TextView>(ViewIds.waybillIdTv).text = waybillId
            findViewById<TextView>(ViewIds.titleTv).text = if (isSfWaybill) ResourceUtils.getString(R.string.associate_sf_waybill) else ResourceUtils.getString(R.string.associate_waybill)
            // Inside the View's apply block these calls still reach the Dialog, so back presses
            // and outside taps leave it open.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            findViewById<RecyclerView>(ViewIds.orderIdRv).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(ViewIds.orderIdRv).adapter = object : RecyclerView.Adapter<OrderIdHolder>() {
                override fun getItemCount(): Int {
                    // For example, 150 orders give 100 rows and 40 orders give 40 rows.
                    if (orderIdList.size > maxCount) return maxCount
                    return orderIdList.size
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderIdHolder {
                    return OrderIdHolder(View.inflate(parent.context, R.layout.item_order_id, null).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(60f))
                    })
                }

                override fun onBindViewHolder(holder: OrderIdHolder, position: Int) {
                    // position indexes orderIdList directly, which stays in range because
                    // getItemCount never exceeds its size.
                    holder.itemView.findViewById<TextView>(ViewIds.orderIdTv).text = if (isSfWaybill) orderIdList[position].sfWaybillNo else orderIdList[position].showOrderCode
                }
            }
            findViewById<RecyclerView>(ViewIds.orderIdRv).addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    super.onDraw(c, parent, state)
                    // The hint is drawn only while the row at adapter position maxCount - 1 is
                    // attached, so it appears once the user scrolls near the end.
                    for (i in 0 until parent.childCount) {
                        // Footer hint below the last shown item when the list is cut at maxCount
                        if (orderIdList.size > maxCount && parent.getChildAdapterPosition(parent.getChildAt(i)) == maxCount - 1) {
                            // The text is placed under the last attached child, at its bottom plus
                            // one text size plus 20dp. It is shifted left of the centre by five
                            // text sizes.
                            val lastView = parent.getChildAt(parent.childCount - 1)
                            c.drawText("${ResourceUtils.getString(R.string.only_show_pre)}$maxCount${ResourceUtils.getString(R.string.order_in_total)}", findViewById<RecyclerView>(ViewIds.orderIdRv).width.toFloat() / 2 - textSize * 5, lastView.bottom.toFloat() + textSize + dp2pxApp(20f), paint)
                        }
                    }
                }

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // When the list is cut, only the row at adapter position maxCount - 1 gets a
                    // 50dp bottom offset, which leaves room for the footer hint drawn below it.
                    if (orderIdList.size > maxCount && parent.getChildAdapterPosition(view) == maxCount - 1) {
                        outRect.set(dp2pxApp(15f), dp2pxApp(5f), dp2pxApp(15f), dp2pxApp(50f))
                    } else {
                        outRect.set(dp2pxApp(15f), dp2pxApp(5f), dp2pxApp(15f), dp2pxApp(5f))
                    }
                }
            })
            findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
                dismiss()
                // The click is tracked after the dialog is dismissed, using the clicked icon view.
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            // The list is at most 6 rows high
            findViewById<RecyclerView>(ViewIds.orderIdRv).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (if (orderIdList.size <= 6) orderIdList.size else 6) * (itemPadding * 2 + dp2pxApp(60f)))
            (findViewById<RecyclerView>(ViewIds.orderIdRv).adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
        })
    }

    override fun dismiss() {
        // Returning early when hidden keeps repeated close clicks from calling super.dismiss
        // again.
        if (!this.isShowing) {
            return
        }
        super.dismiss()
    }

    override fun show() {
        // A second show call while visible returns before the window attributes are touched.
        if (this.isShowing) {
            return
        }
        // The window is made full-screen and centred before super.show, so the layout fills the
        // screen on first display.
        var wmParam = window!!.attributes
        wmParam.gravity = Gravity.CENTER
        wmParam.width = WindowManager.LayoutParams.MATCH_PARENT
        wmParam.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = wmParam
        super.show()
    }

    inner class OrderIdHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
