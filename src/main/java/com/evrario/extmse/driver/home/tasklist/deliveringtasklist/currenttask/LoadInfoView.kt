/*
 * Draws one collapsible load or unload list: a title with counts, then one row per order with that
 * order's box rows beneath it. Both bind methods rebuild the view from scratch in the same order.
 * They count the boxes, set the title, collapse the list and clear it, then inflate the order and
 * box rows. After that they append a tips row when there are more than 100 boxes and wire the
 * title to toggle the list. bindOrderList shows order ids and waybill numbers with the parent and
 * child labels visible. bindOrderListSummary shows display codes with those labels hidden and
 * reports orders and boxes separately.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.LoadInfoModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager

import app.extensions.gone
import app.extensions.visible
import app.extensions.wrapImageView
import app.resources.ResourceUtils

import java.util.ArrayList

class LoadInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_load_info, this)
    }


    /**
     * The arrow's selected state always mirrors the list's visibility: selected when the list is
     * shown, unselected when it is hidden.
     */
    private fun setCollapsed(collapsed: Boolean) {
        if (collapsed) {
            findViewById<LinearLayout>(ViewIds.loadInfoListLl).visibility = View.GONE
            findViewById<ImageView>(ViewIds.loadInfoArrowIv).isSelected = false
        } else {
            findViewById<LinearLayout>(ViewIds.loadInfoListLl).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.loadInfoArrowIv).isSelected = true
        }
    }

    fun bindOrderList(orderList: ArrayList<LoadInfoModel>, isLoad: Boolean) {//根据订单绑定装车清单
        // Entries with an empty orderId or empty waybill numbers are not counted; for example, an
        // order with an id and three numbered deliveries plus one blank one gives 4.
        var totalBoxCount = 0
        orderList.forEach {
            if (!it.orderId.isNullOrEmpty()) {
                totalBoxCount++ //子母件的父订单算作一个箱
            }
            it.deliveryList?.forEach {
                if (!it.sfWaybillNo.isNullOrEmpty()) {
                    totalBoxCount++
                }
            }
        }
        // The title is the load or unload label followed by the total count and a unit, in
        // full-width parentheses.
        findViewById<TextView>(ViewIds.loadInfoTitleTv).text =
                "${ResourceUtils.getString(if (isLoad) { R.string.load_info } else { R.string.unload_info })}（${totalBoxCount}${ResourceUtils.getString(R.string.order_unit)}）" //装车清单标题
        setCollapsed(true)//默认收起
        findViewById<LinearLayout>(ViewIds.loadInfoListLl).removeAllViews()//清空布局
        orderList.forEach {
            // Rows are inflated with no parent, so each one is attached only by the addView calls
            // below.
            val orderView = View.inflate(context, R.layout.view_load_order_info, null)
            orderView.findViewById<TextView>(ViewIds.orderTv).text = it.orderId
            orderView.findViewById<ImageView>(ViewIds.parentExOrderLabel).wrapImageView().visible() // 展示子母件的父订单标签
            val boxInfoLl = orderView.findViewById<LinearLayout>(ViewIds.boxListLl)
            boxInfoLl.removeAllViews()
            it.deliveryList?.forEach {
                val boxView = View.inflate(context, R.layout.view_load_box, null)
                boxView.findViewById<TextView>(ViewIds.boxTv).text = it.sfWaybillNo
                // 展示子母件的子单号标签
                boxView.findViewById<ImageView>(ViewIds.subExOrderLabel).wrapImageView().visible()
                boxInfoLl.addView(boxView)
            }
            // 控制展示最多101个订单
            if (findViewById<LinearLayout>(ViewIds.loadInfoListLl).childCount < 101)
                findViewById<LinearLayout>(ViewIds.loadInfoListLl).addView(orderView)
        }

        // The tip depends on the box total, not on how many order rows were added, and it is
        // appended after all of them.
        if (totalBoxCount > 100) {// 数量大于100时追加提示
            val orderTipsView = View.inflate(context, R.layout.view_load_order_tips, null)
            findViewById<LinearLayout>(ViewIds.loadInfoListLl).addView(orderTipsView)
        }
        // Each bind replaces the previous listener. A click reads the current visibility, so a
        // shown list collapses and a hidden one expands, and then the click is reported to
        // tracking.
        findViewById<LinearLayout>(ViewIds.loadInfoTitleLl).setOnClickListener {
            setCollapsed(findViewById<LinearLayout>(ViewIds.loadInfoListLl).visibility == View.VISIBLE)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    fun bindOrderListSummary(orderList: ArrayList<LoadInfoModel>, isLoad: Boolean) {//根据订单汇总绑定装车清单
        // Every delivery entry counts as one box, including blank ones; orders are not added here
        // because the title shows orderList.count() as a separate number.
        var totalBoxCount = 0
        orderList.forEach {
            it.deliveryList?.forEach {
                totalBoxCount++
            }
        }
        findViewById<TextView>(ViewIds.loadInfoTitleTv).text =
                "${ResourceUtils.getString(if (isLoad) { R.string.load_info } else { R.string.unload_info })}（${orderList.count()}${ResourceUtils.getString(R.string.order)} $totalBoxCount${ResourceUtils.getString(R.string.boxes)}）"//装车清单--订单汇总
        setCollapsed(true)//默认收起
        findViewById<LinearLayout>(ViewIds.loadInfoListLl).removeAllViews()//清空布局
        orderList.forEach {
            val orderView = View.inflate(context, R.layout.view_load_order_info, null)
            // The summary layout shows showOrderCode and showBoxCode instead of the raw order id
            // and waybill number used by bindOrderList.
            orderView.findViewById<TextView>(ViewIds.orderTv).text = it.showOrderCode
            orderView.findViewById<ImageView>(ViewIds.parentExOrderLabel).wrapImageView().gone() // 隐藏子母件的父订单标签
            val boxInfoLl = orderView.findViewById<LinearLayout>(ViewIds.boxListLl)
            boxInfoLl.removeAllViews()
            it.deliveryList?.forEach {
                val boxView = View.inflate(context, R.layout.view_load_box, null)
                boxView.findViewById<TextView>(ViewIds.boxTv).text = it.showBoxCode
                // 隐藏子母件的子单号标签
                boxView.findViewById<ImageView>(ViewIds.subExOrderLabel).wrapImageView().gone()
                boxInfoLl.addView(boxView)
            }
            // 控制展示最多101个订单
            if (findViewById<LinearLayout>(ViewIds.loadInfoListLl).childCount < 101)
                findViewById<LinearLayout>(ViewIds.loadInfoListLl).addView(orderView)
        }

        if (totalBoxCount > 100) {// 数量大于100时追加提示
            val orderTipsView = View.inflate(context, R.layout.view_load_order_tips, null)
            findViewById<LinearLayout>(ViewIds.loadInfoListLl).addView(orderTipsView)
        }
        findViewById<LinearLayout>(ViewIds.loadInfoTitleLl).setOnClickListener {
            setCollapsed(findViewById<LinearLayout>(ViewIds.loadInfoListLl).visibility == View.VISIBLE)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
