/*
 * Fills a layout of route stop details from a RouteDetailModel. It passes the model to the nested
 * station and receipt views, shows four arrival and leave times, and shows or hides an exception
 * list. setData can be called again with a new model, because each of these views is set afresh
 * from it.
 */
package com.evrario.extmse.driver.home.routedetail.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.handover.abnormal.AbnormalDisplayView
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.routedetail.LeftRightTextView
import com.evrario.extmse.driver.home.routedetail.view.finish.RouteReciptInfoView
import com.evrario.extmse.driver.model.IRouteDetail
import com.evrario.extmse.driver.model.RouteDetailModel

/**
 * 基本信息
 */
class RouteDetailBasicInfoView
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), IRouteDetail {

    init {
        View.inflate(context, R.layout.view_route_detail_basic_info, this)
    }

    override fun setData(data: RouteDetailModel) {
        // The safe call means station data is skipped if this child is absent from the layout.
        findViewById<RouteDetailNavigateView>(ViewIds.stationView)?.setData(data)

        // Times come as strings of seconds. A missing or non-numeric value becomes 0, which the
        // rows below show as a dash.
        val expectArriveTime = data.basicInfo?.expectArriveTime?.toLongOrNull() ?: 0L
        val actuallyArriveTime = data.basicInfo?.actualArriveTime?.toLongOrNull() ?: 0L
        val expectLeaveTime = data.basicInfo?.expectLeaveTime?.toLongOrNull() ?: 0L
        val actuallyLeaveTime = data.basicInfo?.actualLeaveTime?.toLongOrNull() ?: 0L

        // Seconds are scaled to milliseconds before formatting, e.g. 90 becomes 90000.
        findViewById<LeftRightTextView>(ViewIds.expectArriveTimeTv).setRightText(
            if (expectArriveTime == 0L) "-" else
                TimeUtil.formatMonthDayTime(expectArriveTime * 1000)
        )
        findViewById<LeftRightTextView>(ViewIds.actuallyArriveTimeTv).setRightText(
            if (actuallyArriveTime == 0L) "-" else
                TimeUtil.formatMonthDayTime(actuallyArriveTime * 1000)
        )
        findViewById<LeftRightTextView>(ViewIds.expectLeaveTimeTv).setRightText(
            if (expectLeaveTime == 0L) "-" else
                TimeUtil.formatMonthDayTime(expectLeaveTime * 1000)
        )
        findViewById<LeftRightTextView>(ViewIds.actuallyLeaveTimeTv).setRightText(
            if (actuallyLeaveTime == 0L) "-" else
                TimeUtil.formatMonthDayTime(actuallyLeaveTime * 1000)
        )
        findViewById<RouteReciptInfoView>(ViewIds.reciptInfoView)?.setData(data)

        // The exception list is shown and refilled only when the model has entries. A null or
        // empty list hides it with GONE, so it takes no space.
        findViewById<AbnormalDisplayView>(ViewIds.abnormalInfoView).let {
            if (!data.exceptionInfo.isNullOrEmpty()) {
                it.visibility = View.VISIBLE
                it.updateList(true, data.exceptionInfo ?: arrayListOf())
            } else {
                it.visibility = View.GONE
            }
        }
    }


}
