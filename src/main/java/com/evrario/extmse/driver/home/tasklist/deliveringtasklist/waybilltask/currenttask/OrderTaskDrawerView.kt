/*
 * A collapsible card for one drawer of orders: a header with a load or unload icon, a title and a
 * summed count, and a container that a click on the card opens or closes. Callers fill it with
 * update, which adds one order row per order with QR, copy and box-list actions, or with
 * updateMerged, which instead lists every box from all orders, parents first, plus an optional
 * cargo summary row. Both store the list in orderInfoModelList, which the click handler and the
 * box dialog read later. Clicks do nothing until a non-empty list has been set.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.OrderInfoModel
import app.resources.ResourceUtils
/**
 * Standard three-argument custom view constructor; the defaults allow creation from code with only
 * a context, which must be an Activity.
 */
class OrderTaskDrawerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Last list passed to update or updateMerged; null until one of them runs.
     */
    var orderInfoModelList: DrawerOrderList? = null
    /**
     * The cast runs at construction, so a non-Activity context throws ClassCastException; the QR
     * and box-list dialogs are built on this activity.
     */
    var activity: Activity = context as Activity

    init {
        View.inflate(context, R.layout.view_order_task_drawer, this)
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(dp2pxApp(15f), dp2pxApp(21f), dp2pxApp(15f), 0)
        setOnClickListener {
            // isNullOrEmpty covers both a null model and an empty order list, so the toggle is
            // ignored in either case.
            if (orderInfoModelList?.orderList.isNullOrEmpty()) return@setOnClickListener
            // The container's visibility is the only open/closed state; the arrow mirrors it, down
            // when closed and up when open.
            if (findViewById<LinearLayout>(ViewIds.orderContainerLl).visibility  == View.VISIBLE) {
                findViewById<ImageView>(ViewIds.drawerArrowIv).setImageResource(R.drawable.icon_arrow_down)
                findViewById<LinearLayout>(ViewIds.orderContainerLl).visibility = View.GONE
            } else {
                findViewById<ImageView>(ViewIds.drawerArrowIv).setImageResource(R.drawable.icon_arrow_up)
                findViewById<LinearLayout>(ViewIds.orderContainerLl).visibility = View.VISIBLE
            }
        }
    }

    private fun showBoxListDialog(orderInfoModel: OrderInfoModel?, isMergeTask: Boolean) {
        // A null model or a null or empty delivery list shows a toast instead of the dialog.
        if (orderInfoModel?.deliveryList.isNullOrEmpty()) {
            ToastFacade.showToast(ResourceUtils.getString(R.string.the_box_list_is_empty))
            return
        }
        // The parts are joined without separators; for example, drawer name "Unload" and 3 boxes
        // give "Unload3" followed by the boxes string.
        val dialogTitle = (orderInfoModelList?.drawerName ?: "") + orderInfoModel?.deliveryList?.size + ResourceUtils.getString(R.string.boxes)
        val dialog = BoxListDialog(activity, dialogTitle, orderInfoModel?.deliveryList ?: arrayListOf(), false, isMergeTask)
        dialog.show()
    }

    /**
     * Rebuilds the header and replaces all rows with one OrderTaskItemView per order; the arrow is
     * reset to point down.
     */
    fun update(orderInfoModelList: DrawerOrderList) {
        this.orderInfoModelList = orderInfoModelList

        // Any drawer name other than the localized unload string gets the load icon.
        findViewById<ImageView>(ViewIds.iconTaskIv).setImageResource(if (orderInfoModelList.drawerName == ResourceUtils.getString(R.string.unload)) R.drawable.icon_task_unload else R.drawable.icon_task_load)
        findViewById<TextView>(ViewIds.drawerTitleTv).text = orderInfoModelList.drawerName
        var boxCount = 0
        orderInfoModelList.orderList.forEach {
            // Null or non-numeric counts add 0, so counts "3", "x" and null sum to 3.
            boxCount += it.boxCount?.toIntOrNull() ?: 0
        }
        findViewById<TextView>(ViewIds.boxNumberTv).text = "$boxCount ${ResourceUtils.getString(R.string.boxes)}"
        // With zero boxes the arrow is hidden but keeps its layout space.
        findViewById<ImageView>(ViewIds.drawerArrowIv).visibility = if (boxCount == 0) View.INVISIBLE else  View.VISIBLE
        findViewById<ImageView>(ViewIds.drawerArrowIv).setImageResource(R.drawable.icon_arrow_down)
        findViewById<LinearLayout>(ViewIds.orderContainerLl).removeAllViews()
        orderInfoModelList.orderList.forEach { orderItem ->
            findViewById<LinearLayout>(ViewIds.orderContainerLl).addView(OrderTaskItemView(context).apply {
                // The three lambdas, in order, show a QR dialog of defaultOrderValue, copy
                // subOrderId to the clipboard, and open this order's box list.
                viewModel = OrderTaskItemView.ViewModel(orderItem, false, {
                    QrCodeDialog(activity, orderItem.defaultOrderValue ?: "", ResourceUtils.getString(
                        R.string.order_number) + "\n" + orderItem.defaultOrderValue).show()
                }, {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The label joins the copied message with subOrderId; the clip's text is
                    // subOrderId alone.
                    val clip = ClipData.newPlainText("${resources.getString(R.string.order_number_copied)}${orderItem.subOrderId}", orderItem.subOrderId)
                    clipboard.setPrimaryClip(clip)
                    ToastFacade.showInfo(resources.getString(R.string.order_number_copied_to_board))
                }, {
                    // The drawer-wide isShowSkuInfo flag is passed as the dialog's isMergeTask
                    // argument.
                    showBoxListDialog(orderItem, orderInfoModelList.isShowSkuInfo)
                })
            })
        }
    }

    /**
     * Same header as update, but the count uses the order_unit string and the container lists
     * boxes from all orders rather than order rows.
     */
    fun updateMerged(orderInfoModelList: DrawerOrderList) {
        this.orderInfoModelList = orderInfoModelList
        findViewById<ImageView>(ViewIds.iconTaskIv).setImageResource(if (orderInfoModelList.drawerName == ResourceUtils.getString(R.string.unload)) R.drawable.icon_task_unload else R.drawable.icon_task_load)
        findViewById<TextView>(ViewIds.drawerTitleTv).text = orderInfoModelList.drawerName
        var boxCount = 0
        orderInfoModelList.orderList.forEach {
            boxCount += it.boxCount?.toIntOrNull() ?: 0
        }
        findViewById<TextView>(ViewIds.boxNumberTv).text = "$boxCount ${ResourceUtils.getString(R.string.order_unit)}"
        findViewById<ImageView>(ViewIds.drawerArrowIv).visibility = if (boxCount == 0) View.INVISIBLE else  View.VISIBLE
        findViewById<ImageView>(ViewIds.drawerArrowIv).setImageResource(R.drawable.icon_arrow_down)
        findViewById<LinearLayout>(ViewIds.orderContainerLl).removeAllViews()
        findViewById<LinearLayout>(ViewIds.orderContainerLl).apply {
            setPadding(0,10,0,10)
            background = resources.getDrawable(R.drawable.shape_drawer_item_bg)
        }
        findViewById<LinearLayout>(ViewIds.orderContainerLl).removeAllViews()
        // Flattens every order's delivery list into one list; orders with a null list add nothing.
        val deliveryList = arrayListOf<BoxCodeSet.BoxCodeTaskItemModel>().apply {
            clear()
            orderInfoModelList.orderList.forEach {
                val list = it.deliveryList ?: arrayListOf()
                addAll(list)
            }
        }
        //父箱排在前面
        deliveryList.sortBy { !it.checkIsParent() }
        // sortBy is stable and false sorts before true, so parent boxes come first and each group
        // keeps its original order; each box becomes one BoxCodeItemView.
        deliveryList.forEach {
            findViewById<LinearLayout>(ViewIds.orderContainerLl).addView(BoxCodeItemView(context).apply {
                bind(it)
            })
        }
        // Cargo figures come only from the last order; an empty order list leaves all three null.
        val cargoInfo = orderInfoModelList.orderList.lastOrNull()?.cargoInfo
        val boxNum = cargoInfo?.boxNum
        val volume = cargoInfo?.volume
        val weight = cargoInfo?.weight
        // For example, boxNum "2", volume "0" and weight null pass this check, and the row below
        // then shows only the box count.
        if (!(boxNum.isNullOrEmpty() && volume.isNullOrEmpty() && weight.isNullOrEmpty()) && !(boxNum == "0" &&volume == "0"&& weight == "0")){
            //货物信息不全为空、也不全为"0"时才展示
            val boxVolumeWeightView = LayoutInflater.from(context).inflate(R.layout.item_box_volume_weight,null)
            // 10dp side margins inset the summary row within the container.
            val layout = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(dp2pxApp(10f),dp2pxApp(0f),dp2pxApp(10f),dp2pxApp(0f))
            }
            boxVolumeWeightView.layoutParams = layout
            val boxCountTv: TextView = boxVolumeWeightView.findViewById(R.id.boxCountTv)
            val volumeTv: TextView = boxVolumeWeightView.findViewById(R.id.volumeTv)
            val weightTv: TextView = boxVolumeWeightView.findViewById(R.id.weightTv)
            // Each field is hidden when it is null, empty or "0"; otherwise it is shown with its
            // unit suffix.
            if (boxNum.isNullOrEmpty() || boxNum == "0"){
                boxCountTv.visibility = View.GONE
            }else{
                boxCountTv.visibility = View.VISIBLE
                boxCountTv.text = boxNum+ResourceUtils.getString(R.string.order_unit)
            }

            if (volume.isNullOrEmpty() || volume == "0"){
                volumeTv.visibility = View.GONE
            }else{
                volumeTv.visibility = View.VISIBLE
                // The unit is "m" followed by a superscript three, giving cubic metres.
                volumeTv.text = volume+"m"+"\u00B3"
            }
            if (weight.isNullOrEmpty() || weight == "0"){
                weightTv.visibility = View.GONE
            }else{
                weightTv.visibility = View.VISIBLE
                weightTv.text = weight+"kg"
            }
            // Added after all box rows, so the summary always appears last.
            findViewById<LinearLayout>(ViewIds.orderContainerLl).addView(boxVolumeWeightView)
        }
    }
}
