/*
 * Shows one selectable bind-task row. Assigning viewModel stores the wrapper and fills the
 * waybill, start, end and order labels and the checkbox icon from its BindFTBModel. A tap on the
 * bind container flips the model's choose flag, swaps the checkbox icon to match and calls
 * itemClickCallBack. Every tap is reported to the tracking manager. The selection is kept in the
 * model object, so binding the same model again shows the same checkbox state.
 */
package com.evrario.extmse.driver.home.tasklist.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.home.tasklist.BindFTBModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils

class TaskItemView constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private var bindTask: ViewModel? = null
    var viewModel: ViewModel?
        get() = bindTask
        set(value) {
            bindTask = value
            // Every assignment rebinds all views, including null. A null model leaves empty
            // values, hides the external icon and shows the box unselected.
            updateViews(bindTask?.taskModel)
        }

    init {
        // Attaches the layout to this view, so it must run before any findViewById lookup.
        inflate(context, R.layout.item_bind_device, this)
        findViewById<LinearLayout>(ViewIds.bindContainer).setOnClickListener {
            // Taps with no model change nothing and only get tracked.
            if (bindTask?.taskModel != null) {
                if (bindTask?.taskModel?.choose == true) {
                    findViewById<ImageView>(ViewIds.chooseIv).setBackgroundResource(R.drawable.icon_box_unselect)
                    // This writes into the shared model, so the choice outlives this view.
                    viewModel?.taskModel?.choose = false
                } else {
                    findViewById<ImageView>(ViewIds.chooseIv).setBackgroundResource(R.drawable.icon_box_select)
                    viewModel?.taskModel?.choose = true
                }
                // Runs after the flag is flipped, so the callback sees the new value.
                viewModel?.itemClickCallBack?.invoke()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


    private fun updateViews(model: BindFTBModel?) {
        findViewById<TextView>(ViewIds.waybillNumTv).text =
            "${ResourceUtils.getString(R.string.waybill_id)} ${model?.waybillId ?: ""}"
        findViewById<TextView>(ViewIds.startNameTv).text = "${ResourceUtils.getString(R.string.qidian)}：${model?.startStationName.orEmpty()}"
        findViewById<TextView>(ViewIds.endNameTv).text = "${ResourceUtils.getString(R.string.zhongdian)}：${model?.endStationName.orEmpty()}"
        // Resets the order label first, so a reused view with a null or empty order list doesn't
        // keep the previous task's number.
        findViewById<TextView>(ViewIds.orderTv).text = "${ResourceUtils.getString(R.string.order_number)}："
        if (model?.isExternalWaybill() == true) {
            findViewById<ImageView>(ViewIds.externalIconIv).visibility = View.VISIBLE
            // Shows the first order's number, with "..." added when there are more. External tasks
            // use sfWaybillNo, others showOrderCode. A null or empty list leaves the label with an
            // empty value.
            if (model.orderIdInfo?.size == 1) {
                findViewById<TextView>(ViewIds.orderTv).text =
                    "${ResourceUtils.getString(R.string.order_number)}：${model.orderIdInfo?.firstOrNull()?.sfWaybillNo}"
            } else if ((model.orderIdInfo?.size ?: 0) > 1) {
                findViewById<TextView>(ViewIds.orderTv).text =
                    "${ResourceUtils.getString(R.string.order_number)}：${model.orderIdInfo?.firstOrNull()?.sfWaybillNo}..."
            }
        } else {
            findViewById<ImageView>(ViewIds.externalIconIv).visibility = View.GONE
            if (model?.orderIdInfo?.size == 1) {
                findViewById<TextView>(ViewIds.orderTv).text =
                    "${ResourceUtils.getString(R.string.order_number)}：${model?.orderIdInfo?.firstOrNull()?.showOrderCode}"
            } else if ((model?.orderIdInfo?.size ?: 0) > 1) {
                findViewById<TextView>(ViewIds.orderTv).text =
                    "${ResourceUtils.getString(R.string.order_number)}：${model?.orderIdInfo?.firstOrNull()?.showOrderCode}..."
            }
        }
        // Reads the stored wrapper, not the parameter. They are the same model here, because the
        // setter passes bindTask?.taskModel.
        var isChoose = bindTask?.taskModel?.choose
        findViewById<ImageView>(ViewIds.chooseIv).setBackgroundResource(if (isChoose == true) R.drawable.icon_box_select else R.drawable.icon_box_unselect)

    }

    /**
     * Pairs a possibly null task with the callback that runs after each selection toggle.
     */
    data class ViewModel(
        val taskModel: BindFTBModel?,
        val itemClickCallBack: () -> Unit
    )


}
