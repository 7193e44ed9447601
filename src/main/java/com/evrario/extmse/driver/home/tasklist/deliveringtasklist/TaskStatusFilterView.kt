/*
 * Provides a horizontal row of status filter tabs for the delivering task list, where each tab's
 * tag holds the WayBillListType it filters by and the total tab's tag is null. A tap or
 * selectTabByType goes through selectTab. selectTab clears the other tabs, highlights the chosen
 * one, logs a stat event when asked and passes the tag to onStatusChosenListener.
 * currentChosenType always holds the tag of the last highlighted tab.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.home.tasklist.WayBillListType
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.view_task_status_filter.view.*

class TaskStatusFilterView : LinearLayout {


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)
    // Property initializers run before this body, so the listener is still null when init selects
    // the first tab.
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // The layout must be inflated before init, because init reads the synthetic views it
        // creates.
        View.inflate(context, R.layout.view_task_status_filter, this)
        init()
    }

    private fun init() {
        //总数
        totalTv.apply {
            // A null tag means no status filter; selectTab and selectTabByType both map null to
            // the total tab.
            tag = null
        }
        //已发车
        departedTv.apply {
            tag = WayBillListType.Started
        }
        //未发车
        undepartedTv.apply {
            tag = WayBillListType.UnStart
        }
        //部分完成
        partlyCompleteTv.apply {
            tag = WayBillListType.PartlyFinished
        }
        //待装货
        waitLoadTv.apply {
            tag = WayBillListType.WaitLoad
        }
        //待卸货
        waitUnloadTv.apply {
            tag = WayBillListType.WaitUnLoad
        }
        // The initial selection skips stat logging, and because the listener is still null nobody
        // is notified.
        selectTab(totalTv, false)
        // Every child of tabLl is cast to TextView, so a non-TextView child would throw here.
        for (i in 0 until tabLl.childCount) {
            val tab = tabLl.getChildAt(i) as TextView
            tab.setOnClickListener {
                selectTab(it as TextView, true)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }


    // Deselecting removes the bottom indicator drawable that highlightTab adds.
    private fun clearOtherSelections(selectedTab: TextView) {
        for (i in 0 until tabLl.childCount) {
            val tab = tabLl.getChildAt(i) as TextView
            if (tab != selectedTab) {
                tab.isSelected = false
                tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
    }

    private fun selectTab(tab: TextView, isNeedLog: Boolean) {
        clearOtherSelections(tab)
        highlightTab(tab)
        // For the total tab the safe cast yields null, which falls to the else branch and logs the
        // "all" event.
        val logTab = tab.tag as? WayBillListType
        if (isNeedLog) {
            when (logTab) {
                WayBillListType.Started -> StatLogger.logStat(context, "tasklistpg.departurebt click 任务列表-已发车筛选按钮点击")
                WayBillListType.UnStart -> StatLogger.logStat(context, "tasklistpg.nodeparturebt click 任务列表-未发车筛选按钮点击")
                WayBillListType.PartlyFinished -> StatLogger.logStat(context, "tasklistpg.partlydeliver click 任务列表-部分完成筛选按钮点击")
                WayBillListType.WaitLoad -> StatLogger.logStat(context, "tasklistpg.toloadbt click 任务列表待装货筛选项点击")
                WayBillListType.WaitUnLoad -> StatLogger.logStat(context, "tasklistpg.tounloadbt click 任务列表待卸货筛选项点击")
                else -> StatLogger.logStat(context, "tasklistpg.allbt click 任务列表-全部筛选按钮点击")
            }
        }
        // The listener fires whether or not the stat event was logged.
        onStatusChosenListener?.invoke(logTab)
    }

    // The listener receives null when the total tab is chosen.
    var onStatusChosenListener: ((tab: WayBillListType?) -> Unit)? = null
    var currentChosenType: WayBillListType? = null
    private fun highlightTab(tab: TextView) {
        currentChosenType = tab.tag as? WayBillListType
        tab.isSelected = true
        // The selected tab gets the blue rectangle as its bottom drawable, which acts as an
        // underline.
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, resources.getDrawable(R.drawable.shape_blue_rectangle))
        //标签栏滚动到最右侧
        if (tab == waitUnloadTv || tab == waitLoadTv) {
            // The 200 ms delay lets the selection state settle before scrolling. The departed and
            // partly complete tabs never trigger a scroll.
            tabSv.postDelayed({
                tabSv.fullScroll(View.FOCUS_RIGHT)
            }, 200)
        }
        //标签栏滚动到最左侧
        if (tab == totalTv || tab == undepartedTv) {
            tabSv.postDelayed({
                tabSv.fullScroll(View.FOCUS_LEFT)
            }, 200)
        }
    }

    // Any type without a matching tab, including null, selects the total tab.
    fun selectTabByType(tab: WayBillListType?) {
        val view = when (tab) {
            WayBillListType.Started -> departedTv
            WayBillListType.UnStart -> undepartedTv
            WayBillListType.PartlyFinished -> partlyCompleteTv
            WayBillListType.WaitLoad -> waitLoadTv
            WayBillListType.WaitUnLoad -> waitUnloadTv
            else -> totalTv
        }
        // Programmatic selection logs a stat event just like a tap.
        selectTab(view, true)
    }
}
