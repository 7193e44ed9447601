/*
 * Shows one order row in the current-task list: the order and sub-order ids, a QR button, a copy
 * button and an optional cargo summary. The constructor inflates the layout and wires the click
 * listeners once, and assigning viewModel fills in the texts and the cargo row. Each listener
 * reads viewModel at click time, so a row can be reused by assigning a new model. Each one passes
 * this view to its callback and then reports the click to UatuViewTrackingManager.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import com.evrario.extmse.driver.util.dp2pxApp
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ResourceUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.OrderInfoModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_order_task_drawer_item.view.*

class OrderTaskItemView : ConstraintLayout {

    // Holds the order data and the three click callbacks; isExternal only chooses the unit label
    // shown after the box count.
    data class ViewModel(
        val orderInfoModel: OrderInfoModel,
        val isExternal: Boolean,
        val onQrCodeClickCallback: (view: OrderTaskItemView) -> Unit,
        val onCopyClickCallback: (view: OrderTaskItemView) -> Unit,
        val onClickCallback: (view: OrderTaskItemView) -> Unit
    )

    // Inflating with this as the root attaches the layout's children to this view, and synthetic
    // ids such as qrCodeIv and btnCopyIv then resolve against those children.
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_order_task_drawer_item, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, dp2pxApp(2.5f), 0, dp2pxApp(2.5f))
        setOnClickListener {
            // If no model has been assigned yet, a click does nothing except tracking.
            viewModel?.onClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        qrCodeIv.setOnClickListener {
            StatLogger.logStat(context, "currenttaskpg.orderidqrbt click 当前任务-查看订单号二维码按钮点击")
            viewModel?.onQrCodeClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        btnCopyIv.setOnClickListener {
            viewModel?.onCopyClickCallback?.invoke(this)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    var viewModel: ViewModel? = null
        set(value) {
            field = value
            // A null model is stored, but the views keep whatever was bound last.
            val data = value ?: return
            orderIdTv.text = data.orderInfoModel.defaultOrderValue
            subOrderIdTv.text = data.orderInfoModel.subOrderId
            qrCodeIv.setImageResource(R.drawable.icon_qrcode)
            bindCargoInfo(data)
        }


    // Each cargo field falls back to an empty string, and a field is shown, with its unit
    // appended, only when it is neither empty nor "0".
    private fun bindCargoInfo(data: ViewModel){
        val boxCount = data.orderInfoModel.boxCount?:""
        val cargoInfo = data.orderInfoModel.cargoInfo
        val weight = cargoInfo?.weight?:""
        val volume = cargoInfo?.volume?:""
        val skuCount = cargoInfo?.skuCount?:""
        // Without box count, volume and weight the whole cargo row stays hidden and nothing else is bound
        if (boxCount.isNullOrEmpty() && weight.isNullOrEmpty() && volume.isNullOrEmpty()){
            totalGoodsLl.visibility = View.GONE
            return
        } else {
            totalGoodsLl.visibility = View.VISIBLE
            // The row is also hidden when all three equal "0". With boxCount "0", weight "" and
            // volume "0", neither check matches, so the row stays visible and only skuCount can
            // still show.
            if (boxCount == "0" && weight == "0" && volume == "0"){
                totalGoodsLl.visibility = View.GONE
                return
            }
        }
        if (boxCount.isNullOrEmpty() || boxCount == "0"){
            boxCountTv.visibility = View.GONE
        } else {
            boxCountTv.visibility = View.VISIBLE
            val unit = if (data.isExternal) R.string.order_unit else R.string.boxes
            boxCountTv.text = boxCount + ResourceUtils.getString(unit)
        }
        if (skuCount.isNullOrEmpty() || skuCount == "0"){
            skuCountTv.visibility = View.GONE
        } else {
            skuCountTv.visibility = View.VISIBLE
            skuCountTv.text = skuCount + ResourceUtils.getString(R.string.sku_pieces)
        }
        if (volume.isNullOrEmpty() || volume == "0"){
            tvVolume.visibility = View.GONE
        } else {
            tvVolume.visibility = View.VISIBLE
            // The value is appended as text without parsing, so volume "1.2" shows as "1.2m³" and
            // "0.0" is not treated as zero.
            tvVolume.text = volume + "m³"
        }
        if (weight.isNullOrEmpty() || weight == "0"){
            tvWeight.visibility = View.GONE
        } else {
            tvWeight.visibility = View.VISIBLE
            tvWeight.text = weight + "kg"
        }

    }

}
