/*
 * Renders one station entry of a batch task: construction inflates the layout, and bindData fills
 * its labelled text fields from a BatchTaskStationModel. The loadType argument picks which end
 * station is shown, and isParent picks which order number and link label appear. Each call
 * rewrites every field, so a reused view shows only the latest model.
 */
package com.evrario.extmse.driver.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.BatchTaskStationModel
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.WaybillStatus
import app.resources.ResourceUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BatchTaskStationItemView constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    fun bindData(stationModel: BatchTaskStationModel?, loadType: LoadType, isParent: Boolean) {
        // A null model returns early and leaves whatever text an earlier call set.
        if (stationModel == null) return

        // waybill_id
        val waybillIdText = StringBuilder().append(ResourceUtils.getString(R.string.waybill_id)).append('：').append(stationModel.waybillId ?: "").toString()
        // A null waybillId yields the label and separator with nothing after them.
        findViewById<TextView>(ViewIds.waybillIdTV).text = waybillIdText

        // waybill status
        findViewById<TextView>(ViewIds.waybillStatusTv).text = when (stationModel.waybillStatus) {
            WaybillStatus.unstarted -> ResourceUtils.getString(R.string.undeparted)
            WaybillStatus.started -> ResourceUtils.getString(R.string.departed)
            WaybillStatus.partlyFinished -> ResourceUtils.getString(R.string.completed_partly)
            WaybillStatus.allFinished -> ResourceUtils.getString(R.string.finish)
            WaybillStatus.deprecated -> ResourceUtils.getString(R.string.discarded)
            else -> ""
        }

        // 预计到达
        val time = stationModel.estimatedArriveTime
        // estimatedArriveTime is read as seconds and scaled to milliseconds, e.g. 1,000 becomes
        // 1,000,000; a null time is formatted as 0 ms, and the device's default time zone applies.
        val estimateArriveTime = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date((time ?: 0L) * 1000))
        val estimateArriveText = ResourceUtils.getString(R.string.current_site) + ResourceUtils.getString(R.string.eta_arrive) + "：" + estimateArriveTime
        findViewById<TextView>(ViewIds.estimateArriveTimeTv).text = estimateArriveText

        // 终点
        val endStationMsg =  if (loadType == LoadType.unload) ResourceUtils.getString(R.string.qidian) + '：' + (stationModel.startStationName ?: "") else ResourceUtils.getString(R.string.zhongdian) + '：' + (stationModel.endStationName ?: "")
        // For LoadType.unload the field shows the qidian label with the start station name; every
        // other load type shows the zhongdian label with the end station name.
        findViewById<TextView>(ViewIds.endStationNameTv).text = endStationMsg

        // station_info
        val startStationMsg = ResourceUtils.getString(R.string.total) + stationModel.sortCount + ResourceUtils.getString(R.string.stations) + " " + ResourceUtils.getString(R.string.current_station_no_is) + stationModel.sortNo + ResourceUtils.getString(R.string.stations)
        // Builds total, sortCount, stations label, then current station, sortNo, stations label;
        // e.g. sortCount 5 and sortNo 2 place 5 and 2 in those positions.
        findViewById<TextView>(ViewIds.stationInfoTv).text = startStationMsg

        // order
        findViewById<TextView>(ViewIds.showOrderIdTv).apply {
            // The link appears only when more than one order id is held; a null list or a single
            // entry hides it.
            visibility = if ((stationModel.orderIdInfo?.size ?: 0) > 1) View.VISIBLE else View.GONE
            text = if (isParent) ResourceUtils.getString(R.string.view_the_sf_order_id_list) else ResourceUtils.getString(R.string.view_the_order_id_list)
        }
        // Only the first orderIdInfo entry is shown: its sfWaybillNo for a parent and its
        // showOrderCode otherwise; an empty or null list leaves the value blank.
        findViewById<TextView>(ViewIds.orderLabelTv).apply {
            text = if (isParent) {
                StringBuilder().append(ResourceUtils.getString(R.string.parent_order_id)).append('：').append(stationModel.orderIdInfo?.firstOrNull()?.sfWaybillNo ?: "")
            } else {
                StringBuilder().append(ResourceUtils.getString(R.string.order_number)).append('：').append(stationModel.orderIdInfo?.firstOrNull()?.showOrderCode ?: "")
            }.toString()
        }

    }

    init {
        // Inflating with this as root attaches the layout's views here, so every findViewById in
        // bindData depends on those ids existing in that layout.
        View.inflate(context, R.layout.view_batch_task_station_item, this)
    }
}
