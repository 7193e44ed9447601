/*
 * Renders one history waybill as a card. The view inflates item_history_task_card into itself
 * once, and bind fills it from a HistoryTaskItemModel, looking up each child view by id on every
 * call. bind sets the waybill number, period time, total cargo, order number and total duration
 * texts, along with the bottom divider, a status stamp, and the over-day and exception labels. The
 * over-day label's final visibility is set at the end, from periodTime and the mission's day span.
 */
package com.evrario.extmse.driver.usercenter.history

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ResourceUtils.getString
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.HistoryTaskItemModel
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.util.daysBetween

class HistoryTaskCardView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.item_history_task_card, this)
    }

    fun bind(task: HistoryTaskItemModel, isShowLine: Boolean) {
        val transportName = findViewById<TextView>(ViewIds.tv_transport_name)
        transportName.text = task.waybillId

        val tvTransportCode = findViewById<TextView>(ViewIds.tv_transport_code)
        tvTransportCode.text =
            "${getString(R.string.waybill_number)}：${task.waybillId}"

        val tvPeriodTime = findViewById<TextView>(ViewIds.tv_period_time)
        tvPeriodTime.text = "${getString(R.string.waybill_time)}：${task.periodTime}"
        val historyTaskOverDay = findViewById<TextView>(ViewIds.tv_over_day)
        historyTaskOverDay.visibility = when {
            task.isExternal == 1 -> View.VISIBLE
            else -> View.GONE
        }

        // 货物信息
        val cargoInfo = task.cargoInfo
        val totalCargoInfo: String? = cargoInfo?.totalCargoInfo()

        findViewById<TextView>(ViewIds.tv_total_goods_info)?.let {
            // A null cargoInfo or an empty total hides the row and leaves let early; otherwise the
            // row is shown with the total_goods_colon prefix.
            if (totalCargoInfo.isNullOrEmpty()) {
                // 没有货物信息
                it.visibility = View.GONE
                return@let
            }

            it.visibility = View.VISIBLE
            it.text = "${getString(R.string.total_goods_colon)}${cargoInfo?.totalCargoInfo()}"

        }

        // More than one order adds the etc suffix after the first order's showOrderCode. External
        // tasks instead show the first order's sfWaybillNo with no suffix, whatever the count. For
        // example, three orders with isExternal 0 give the order_number label, then the first
        // showOrderCode, then etc.
        findViewById<TextView>(ViewIds.tv_order_num).text = when {
            (task.orderIdInfo?.size ?: 0) > 1 ->
                if (task.isExternal == 1) {
                    "${getString(R.string.sf_parent_order_colon)}${task.orderIdInfo?.firstOrNull()?.sfWaybillNo}"
                }else{
                    "${getString(R.string.order_number)}：${task.orderIdInfo?.firstOrNull()?.showOrderCode}${getString(R.string.etc)}"
                }

            task.isExternal == 1 -> "${getString(R.string.sf_parent_order_colon)}${task.orderIdInfo?.firstOrNull()?.sfWaybillNo}"
            else -> "${getString(R.string.order_number)}：${task.orderIdInfo?.firstOrNull()?.showOrderCode}"
        }
        findViewById<TextView>(ViewIds.tv_duration).text =
            "${getString(R.string.total_duration)}：${task.totalTime}"

        // Divider visibility comes from the caller, not from the task.
        findViewById<View>(ViewIds.item_bottom_divider).visibility =
            if (isShowLine) View.VISIBLE else View.GONE

        val showModelImg = findViewById<ImageView>(ViewIds.taskStatusImgView)
        // Only the allFinished and deprecated statuses show a stamp; every other status hides the
        // image.
        when (task.waybillStatus) {
            WaybillStatus.allFinished -> {
                showModelImg.visibility = View.VISIBLE
                showModelImg.setImageResource(R.drawable.icon_finished)
            }
            WaybillStatus.deprecated -> {
                showModelImg.visibility = View.VISIBLE
                showModelImg.setImageResource(R.drawable.icon_abolished)
            }

            else -> {
                showModelImg.visibility = View.GONE
            }
        }

        // An empty or "0" periodTime always hides the over-day and exception labels, whatever
        // isExternal and isException are.
        if (task.periodTime.isNullOrEmpty() || task.periodTime == "0") {
            historyTaskOverDay.visibility = View.GONE
            findViewById<TextView>(ViewIds.exceptionTv).visibility = View.GONE
        } else {
            // daysBetween compares the mission start and end. A result of 2 shows "+2" followed by
            // the tian string, while 0 or less hides the label.
            val diffInDays = daysBetween(task.missionStartTime, task.missionEndTime)
            if (diffInDays > 0) {
                historyTaskOverDay.visibility = View.VISIBLE
                historyTaskOverDay.text = "+$diffInDays${getString(R.string.tian)}"
            } else {
                historyTaskOverDay.visibility = View.GONE
            }

            // The exception label follows isException only in this branch.
            val exception = findViewById<TextView>(ViewIds.exceptionTv)
            exception.visibility = if (task.isException == 1) View.VISIBLE else View.GONE
        }
    }
}
