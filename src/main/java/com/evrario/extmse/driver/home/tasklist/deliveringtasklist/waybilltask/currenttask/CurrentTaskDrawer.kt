/*
 * A collapsible header for one load or unload group of a delivering task, showing an icon, the
 * group name and a summed count; tapping it shows or hides a list container and flips the arrow.
 * Callers fill it through bindOrderList, which adds one order row per order, or
 * bindOrderListWithCargo, which lists every box of every order with parents first, then an
 * optional cargo totals row. The bound list is kept in orderInfoModelList, so the click handler
 * and showBoxes read the most recent binding.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import kotlinx.android.synthetic.main.view_order_task_drawer.view.*

@SuppressLint("UseCompatLoadingForDrawables")
class CurrentTaskDrawer(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    // The constructor casts the context to Activity, so the view must be created with an Activity
    // context; the dialogs are built with it.
    var activity: Activity = context as Activity
    // Null until one of the bind methods runs.
    var orderInfoModelList: DrawerOrderList? = null
    init {
        inflate(context, R.layout.view_order_task_drawer, this)
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        setPadding(
            dp2pxApp(15f),
            dp2pxApp(21f),
            dp2pxApp(15f),
            0
        )
        setOnClickListener {
            // Toggling happens only when the bound list has at least one order; with no binding or
            // an empty list, a tap changes nothing visible.
            if (!orderInfoModelList?.orderList.isNullOrEmpty()) {
                if (orderContainerLl.visibility == View.VISIBLE) {
                    drawerArrowIv.setImageResource(R.drawable.icon_arrow_down)
                    orderContainerLl.visibility = View.GONE
                } else {
                    drawerArrowIv.setImageResource(R.drawable.icon_arrow_up)
                    orderContainerLl.visibility = View.VISIBLE
                }

            }
            // Every tap is reported to tracking, whether or not it toggled.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    // 跳转展示箱号界面
    private fun showBoxes(orderInfoModel: OrderInfoModel,isShowSkuInfo:Boolean) {
            val boxList = orderInfoModel?.deliveryList
            // Stops with a warning toast when the order has a null or empty delivery list, so no
            // empty dialog opens.
            if (boxList.isNullOrEmpty()) {
                ToastFacade.showWarning(ResourceUtils.getString(R.string.the_box_list_is_empty))
                return
            }
            var title:String = ""
            // The title falls back to an empty string when no group name is bound.
            if(orderInfoModelList?.drawerName == null){
               title = ""
            }else{
                title = orderInfoModelList?.drawerName!!
            }

            // The dialog title joins the name, the box count and the boxes string with no
            // separators.
            BoxListDialog(
                activity,
                "${title}${boxList.size}${ResourceUtils.getString(R.string.boxes)}",
                boxList,
                false,isShowSkuInfo
            ).show()

    }

    fun bindOrderList(drawerOrderList: DrawerOrderList) {
        orderInfoModelList = drawerOrderList
        // Only a name equal to the localized unload string gets the unload icon; any other name,
        // including null, gets the load icon.
        iconTaskIv.setImageResource(if (drawerOrderList.drawerName == ResourceUtils.getString(R.string.unload)) R.drawable.icon_task_unload else R.drawable.icon_task_load)
        drawerTitleTv.text = drawerOrderList.drawerName
        var boxCount = 0
        for (orderInfoModel in drawerOrderList.orderList) {
            // Counts are strings; null or non-numeric values add 0, so "3", null and "x" sum to 3.
            boxCount += orderInfoModel.boxCount?.toIntOrNull() ?: 0
        }
        boxNumberTv.text = "$boxCount ${ResourceUtils.getString(R.string.boxes)}"
        // INVISIBLE keeps the arrow's space, so the header layout does not shift when the total is
        // 0.
        if (boxCount == 0) {
            drawerArrowIv.visibility = View.INVISIBLE
        } else {
            drawerArrowIv.visibility = View.VISIBLE
        }
        drawerArrowIv.setImageResource(R.drawable.icon_arrow_down)
        // Rebinding clears the old rows first, so repeated calls do not stack them.
        orderContainerLl.removeAllViews()
        drawerOrderList.orderList.forEach { orderInfoModel ->
            orderContainerLl.addView(OrderTaskItemView(context).apply {
                // The first callback shows a QR code of defaultOrderValue, the second copies the
                // sub-order id, and the third opens the box list.
                viewModel = OrderTaskItemView.ViewModel(orderInfoModel, false, {
                    val defaultOrderValue = orderInfoModel.defaultOrderValue
                    QrCodeDialog(
                        activity,
                        defaultOrderValue.orEmpty(),
                        "${ResourceUtils.getString(R.string.order_number)}\n$defaultOrderValue"
                    ).show()
                }, {
                    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip label is the copied message followed by the id; the clip text is
                    // the sub-order id alone.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("${resources.getString(R.string.order_number_copied)}${orderInfoModel.subOrderId}", orderInfoModel.subOrderId))
                    ToastFacade.showInfo(resources.getString(R.string.order_number_copied_to_board))
                }, {
                    // Passes the group's isShowSkuInfo flag through to the box list dialog.
                    showBoxes(orderInfoModel,drawerOrderList.isShowSkuInfo)
                })
            })
        }
    }

    // The header is built as in bindOrderList, but the total uses the order unit string, and the
    // container lists boxes instead of orders.
    fun bindOrderListWithCargo(drawerOrderList: DrawerOrderList) {
        orderInfoModelList = drawerOrderList
        iconTaskIv.setImageResource(if (drawerOrderList.drawerName == ResourceUtils.getString(R.string.unload)) R.drawable.icon_task_unload else R.drawable.icon_task_load)
        drawerTitleTv.text = drawerOrderList.drawerName
        var boxCount = 0
        for (orderInfoModel in drawerOrderList.orderList) {
            boxCount += orderInfoModel.boxCount?.toIntOrNull() ?: 0
        }
        boxNumberTv.text = "$boxCount ${ResourceUtils.getString(R.string.order_unit)}"
        if (boxCount == 0) {
            drawerArrowIv.visibility = View.INVISIBLE
        } else {
            drawerArrowIv.visibility = View.VISIBLE
        }
        drawerArrowIv.setImageResource(R.drawable.icon_arrow_down)
        orderContainerLl.removeAllViews()
        // These padding values are raw pixels, not dp.
        orderContainerLl.setPadding(0, 10, 0, 10)
        orderContainerLl.background = resources.getDrawable(R.drawable.shape_drawer_item_bg)

        orderContainerLl.removeAllViews()
        val boxList = arrayListOf<BoxCodeSet.BoxCodeTaskItemModel>()
        boxList.clear()
        for (orderInfoModel in drawerOrderList.orderList) {
            // Orders with a null delivery list add no boxes.
            boxList.addAll(orderInfoModel.deliveryList ?: arrayListOf<BoxCodeSet.BoxCodeTaskItemModel>())
        }

        // Sorts by the key !checkIsParent(), and false orders before true, so parent boxes come
        // first; sortWith is stable, so each group keeps its original order.
        if(boxList.size > 1){
            // 父箱排在前面
            boxList.sortWith(kotlin.Comparator { item1, item2 ->
                compareValuesBy(item1, item2) { box ->
                    !(box.checkIsParent())
                }
            })
        }

        boxList.forEach {
            orderContainerLl.addView(BoxCodeItemView(context).apply {
                bind(it)

            })
        }

        //货物总件数。总体积。总重量

        val cargoInfo = drawerOrderList.orderList.firstOrNull()?.cargoInfo
        // Totals come only from the first order's cargo info; an empty order list gives three
        // nulls and returns below.
        val boxNum = cargoInfo?.boxNum
        val volume = cargoInfo?.volume
        val weight = cargoInfo?.weight

        //说明没数据
        if (boxNum.isNullOrEmpty() && volume.isNullOrEmpty() && weight.isNullOrEmpty()) {
            // Nothing is added when all three totals are null or empty.
            return
        }
        // Nothing is added when all three are exactly "0"; a mix such as "2", "0" and null still
        // adds the row and shows only the count.
        if (boxNum == "0" && volume == "0" && weight == "0") {
            return
        }
        // Inflated with no parent, so layout params with 10dp side margins are set before the row
        // is added.
        LayoutInflater.from(context).inflate(R.layout.item_box_volume_weight, null).apply {
            val layoutParams = (LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).apply {
                setMargins(dp2pxApp(10f), dp2pxApp(0f), dp2pxApp(10f), dp2pxApp(0f))
            }
            this.layoutParams = layoutParams

            val boxCountTv = this.findViewById<TextView>(R.id.boxCountTv)
            if (boxNum.isNullOrEmpty() || boxNum == "0") {
                boxCountTv.visibility = View.GONE
            } else {
                boxCountTv.visibility = View.VISIBLE
                boxCountTv.text = "${boxNum}${ResourceUtils.getString(R.string.order_unit)}"
            }
            val volumeTv = this.findViewById<TextView>(R.id.volumeTv)
            if (volume.isNullOrEmpty() || volume == "0") {
                volumeTv.visibility = View.GONE
            } else {
                volumeTv.visibility = View.VISIBLE
                volumeTv.text = "${volume}m³"
            }

            val weightTv = this.findViewById<TextView>(R.id.weightTv)
            if (weight.isNullOrEmpty() || weight == "0") {
                weightTv.visibility = View.GONE
            } else {
                weightTv.visibility = View.VISIBLE
                weightTv.text = "${weight}kg"
            }
            // Added after the box rows, so the totals row is the last child of the container.
            this@CurrentTaskDrawer.orderContainerLl.addView(this)
        }

    }
}
