/*
 * Shows one day's work schedule as a full-screen dialog whose body is a draggable bottom panel.
 * onCreate reads the day argument and starts the schedule request. The view callbacks build the
 * panel, push it down to the screen bottom and bind closing. When the request returns, each task
 * stage becomes one page: a flat list of row models plus a tab title. pageContents and periodTimes
 * are filled in the same order, and populatePages pairs them by index up to pageCount.
 */
package com.evrario.extmse.driver.usercenter.workschedule.detail

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evrario.extmse.driver.util.DensityUtils
import com.solrodor.commonui.viewpager.TabEntry
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.model.CityStationItem
import com.evrario.extmse.driver.model.WorkScheduleCitySiteModel
import com.evrario.extmse.driver.model.WorkScheduleDetailTaskModel
import com.evrario.extmse.driver.model.WorkScheduleInfoModel
import com.evrario.extmse.driver.model.WorkScheduleModel
import com.evrario.extmse.driver.model.WorkScheduleRouteSiteModel
import com.evrario.extmse.driver.model.WorkScheduleSplitLine1
import com.evrario.extmse.driver.model.WorkScheduleSubTitleModel
import com.evrario.extmse.driver.model.WorkScheduleTitleModel
import com.evrario.extmse.driver.usercenter.workschedule.WorkScheduleDetailTask
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.util.dimen.dp2px
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class WorkScheduleDetailDialog : DialogFragment() {

    /**
     * PARAM_DAY is the argument key for the requested day in `yyyyMMdd` form. DEFAULT_DAY is used
     * when that argument is missing.
     */
    companion object {
        const val PARAM_DAY = "workscheduleday"
        const val DEFAULT_DAY = "20180725"
    }

    /**
     * Number of schedule pages
     */
    var pageCount = 0

    private lateinit var rootView: View

    /**
     * Holds one row-model list per page, at the same index as its title in periodTimes.
     */
    val pageContents: ArrayList<ArrayList<WorkScheduleModel>> = arrayListOf()

    private var selectDate: String = DEFAULT_DAY

    val periodTimes = arrayListOf<String>()

    /**
     * 生成时间的界面描述（加"明天"、"后天"等）
     * @return format: `11:30`, `明天 11:30` or `03-20 10:09`
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatTimeLabel(dateOffset:Int, date: Date): String {
        // The day offset picks the form: 0, 1 and 2 give a time, with a prefix for 1 and 2. A
        // negative offset or one above 2 falls through to the month-day form.
        val sdf = SimpleDateFormat("HH:mm")
        val sdfWithMonth = SimpleDateFormat("MM-dd HH:mm")
        return when(dateOffset) {
            0 -> sdf.format(date)
            1 -> "${getString(R.string.tomorrow)} ${sdf.format(date)}"
            2 -> "${getString(R.string.the_day_after_tomorrow)} ${sdf.format(date)}"
            else -> sdfWithMonth.format(date)
        }
    }

    /**
     * 把API返回的时间戳转成日期描述 （午夜12:00为一天的分隔线）
     *
     * @param ts 站点时间戳，单位：秒
     * @param tsDate 页面日期，格式：`20180316`
     * @return format: `12:00` or `02-20 23:59`
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatDateHeader(ts: String?, tsDate: String): String {
        // Date of current page
        val sdf = SimpleDateFormat("yyyyMMdd")
        // If the page date can't be parsed, the current time is used instead, so the page then
        // counts as today.
        var pageDate: Date
        try {
            pageDate = sdf.parse(tsDate)
        }catch (exp:ParseException) {
            exp.printStackTrace()
            pageDate = Date(System.currentTimeMillis())
        }
        val pageCalendar = Calendar.getInstance()
        pageCalendar.time = pageDate

        // Date of current day
        val today = Calendar.getInstance()  // Obtains a calendar using the default time zone and locale.

        // Date of timestamp
        val timestamp = ts?.toLongOrNull() ?: (System.currentTimeMillis() / 1000)
        // Station timestamps are in seconds, so they are scaled to milliseconds. A null or
        // non-numeric value uses the current time.
        val stationDate = Date(timestamp * 1000)
        val stationCalendar = Calendar.getInstance()
        stationCalendar.time = stationDate


        val sdfWithMonth = SimpleDateFormat("MM-dd HH:mm")

        // Relative labels are only made when the page shows today. Any other page day always gets
        // `MM-dd HH:mm`.
        if (pageCalendar.get(Calendar.YEAR) != today.get(Calendar.YEAR) ||
                pageCalendar.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            // 一定不是 today 这一天
            return sdfWithMonth.format(stationDate)
        }

        // 1. 站点与页面同一年
        if (stationCalendar.get(Calendar.YEAR) == pageCalendar.get(Calendar.YEAR)) {
            // Same year: the offset is the difference in day-of-year. Page day 100 with station
            // day 101 gives 1, which is the "tomorrow" label. A station before the page day gives
            // a negative offset and so the month-day form.
            return formatTimeLabel(stationCalendar.get(Calendar.DAY_OF_YEAR) - pageCalendar.get(Calendar.DAY_OF_YEAR),
                    stationDate)
        }

        // 2. 站点跨年
        val daysOfThePageYear = pageCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)    // The maximum value of the corresponding field of this year
        val stationDayOfThePeriod = stationCalendar.get(Calendar.DAY_OF_YEAR)
        // Across a year end the offset counts the days left in the page year plus the station's
        // day. In a 365-day year, page day 365 with station day 1 gives 365 − 365 + 1 = 1, which
        // is "tomorrow". Page day 364 with station day 2 gives 3, which is the month-day form.
        val timeDistance = daysOfThePageYear - pageCalendar.get(Calendar.DAY_OF_YEAR) + stationDayOfThePeriod
        return formatTimeLabel(timeDistance, stationDate)
    }

    /**
     * Format month and day for title bar
     *
     * @param dateStr date in format `yyyyMMdd`
     * @return `04月05日（今天）`
     */
    private fun formatMonthDay(dateStr:String?): String {
        // A null date gives an empty title. An unparseable one is returned unchanged.
        if (dateStr == null) {
            return ""
        }
        val sdf = SimpleDateFormat("yyyyMMdd")
        val date:Date
        try {
            date = sdf.parse(dateStr)
        }catch (exp:ParseException) {
            exp.printStackTrace()
            // 这里不应该抛异常，万一抛了就把str原样返回
            return dateStr
        }

        val today = Calendar.getInstance()
        val calendarDay = Calendar.getInstance()
        calendarDay.time = date

        val sb = StringBuilder()
        // Calendar.MONTH counts from 0, so 1 is added to get the month people read.
        sb.append(calendarDay.get(Calendar.MONTH) + 1)
        sb.append(getString(R.string.month))
        sb.append(calendarDay.get(Calendar.DAY_OF_MONTH))
        sb.append(getString(R.string.day))
        // The "today" suffix is added only when both the year and the day-of-year match the
        // current date.
        if (calendarDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendarDay.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0) {
            sb.append("（${getString(R.string.today)}）")
        }
        return sb.toString()
    }

    /**
     * 创建行程站点数据
     *
     * @param cityStations 城市》子站点结构
     * @return 所有站点的线性数组
     */
    private fun buildStations(cityStations: List<CityStationItem>?): ArrayList<WorkScheduleModel> {
        val moduleList = arrayListOf<WorkScheduleModel>()
        // Each city adds one city row, followed by one row per station. A null city list or a null
        // station list adds nothing. A null city id or name becomes an empty string.
        cityStations?.forEach { city ->
            moduleList.add(WorkScheduleCitySiteModel(city.cityId ?: "", city.cityName ?: ""))
            city.subStations?.forEach { station ->
                moduleList.add(WorkScheduleRouteSiteModel(
                        station.lineSort,
                        station.stationName,
                        formatDateHeader(station.arriveTimeStamp, selectDate)))
            }
        }
        return moduleList
    }

    private fun buildPageContents(stageList: List<WorkScheduleDetailTaskModel>) : ArrayList<ArrayList<WorkScheduleModel>> {
        val pageList:ArrayList<ArrayList<WorkScheduleModel>> = arrayListOf()

        // Each stage becomes exactly one page, with rows in a fixed order: waybill title,
        // duration, mileage, divider, route title, column header, then the stations.
        stageList.forEach { scheduleStage ->
            val pageContent = arrayListOf<WorkScheduleModel>()

            val id = scheduleStage.waybill_id ?: ""
            pageContent.add(WorkScheduleTitleModel(this.getString(R.string.waybill_id) + '：' + id))

            val totalDuration = this.getString(R.string.total_duration)
            pageContent.add(WorkScheduleInfoModel(totalDuration, scheduleStage.totalTime ?: ""))

            val totalMileage = this.getString(R.string.total_mileage)
            // The "km" unit is appended even when the distance is null, so the row then shows only
            // the unit.
            pageContent.add(WorkScheduleInfoModel(totalMileage, (scheduleStage.totalDistance ?: "") + "km"))

            pageContent.add(WorkScheduleSplitLine1())

            val expectedTitle = this.getString(R.string.route_order_overview)
            pageContent.add(WorkScheduleTitleModel(expectedTitle))

            val stationHeader1 = this.getString(R.string.store_order)
            val stationHeader2 = this.getString(R.string.expected_arrival_time)
            pageContent.add(WorkScheduleSubTitleModel(stationHeader1, stationHeader2))

            val stationModels = buildStations(scheduleStage.cityStations)
            pageContent.addAll(stationModels)

            pageList.add(pageContent)
        }

        return pageList
    }


    private fun extractPeriodTimes(stageList: List<WorkScheduleDetailTaskModel>) : ArrayList<String> {
        val list = arrayListOf<String>()
        // Keeps stage order, so index i here titles page i of buildPageContents. A null period
        // becomes an empty title.
        stageList.forEach { item ->
            list.add(item.periodTime ?: "")
        }

        return list
    }


    /**
     * 获取行程详情
     * @param targetDate 查询目标年月日，格式：20180425
     */
    private fun loadSchedule(targetDate: String) {
        // Load task
        MultiThreadManager.with(this)
                .execute(WorkScheduleDetailTask.Params(targetDate),
                        WorkScheduleDetailTask::class.java) {
                    // Both outcomes set the title date. The empty layout is shown on failure or
                    // when the day has zero stages. The callback reads views through requireView,
                    // so it relies on the view existing when the result arrives.
                    when (val result = it.toExtStatus()) {
                        is ApiResult.Success -> {
                            // Title date string
                            val tvDate = this.requireView().findViewById<TextView>(ViewIds.tv_date)
                            tvDate.text = this.formatMonthDay(this.selectDate)

                            // Page count
                            val dayCount = it.response?.data?.size ?: 0
                            // pageCount bounds the loop in populatePages, which indexes both
                            // periodTimes and pageContents.
                            this.pageCount = dayCount

                            // Show / Hide empty layout
                            if (this.pageCount == 0) {
                                val layoutEmpty = this.requireView().findViewById<LinearLayout>(ViewIds.layout_empty)
                                layoutEmpty.visibility = View.VISIBLE

                            } else {
                                val layoutEmpty = this.requireView().findViewById<LinearLayout>(ViewIds.layout_empty)
                                layoutEmpty.visibility = View.GONE

                                // Both lists are cleared before refilling, so a repeated load
                                // replaces pages instead of appending to them.
                                this.periodTimes.clear()
                                this.periodTimes.addAll(this.extractPeriodTimes(it.response?.data!!))
                                this.pageContents.clear()
                                this.pageContents.addAll(this.buildPageContents(it.response?.data!!))
                                // Must run after both lists are filled, because it reads them by
                                // index.
                                this.populatePages()
                            }
                        }

                        is ApiResult.Failure -> {
                            val tvDate = this.requireView().findViewById<TextView>(ViewIds.tv_date)
                            tvDate.text = this.formatMonthDay(this.selectDate)
                            val layoutEmpty = this.requireView().findViewById<LinearLayout>(ViewIds.layout_empty)
                            layoutEmpty.visibility = View.VISIBLE

                        }
                    }
                }
    }

    /**
     * Called from onViewCreated, since it needs the inflated close button.
     */
    private fun  bindCloseButton() {
        val btnClose = requireView().findViewById<ImageView>(ViewIds.btn_close)
        val dismissListener:View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                UatuViewTrackingManager.trackViewOnClick(v)
            }
        }

        btnClose.setOnClickListener(dismissListener)
    }

    private fun populatePages() {
        val entryList = arrayListOf<TabEntry>()
        for (i in 0 until this.pageCount) {

            // Each page's view is the RecyclerView of a WorkScheduleDetailView.
            // WorkScheduleDayLayout casts the front page to RecyclerView, so it relies on these
            // being RecyclerViews.
            val view = WorkScheduleDetailView(this.context!!,
                    this.pageContents[i]).recyclerView
            val title = this.periodTimes[i]
            entryList.add(TabEntry(view, title, i + 1))
        }

        val pagerSchedule:WorkScheduleViewPager = requireView().findViewById(ViewIds.viewpager_schedule)
        pagerSchedule.setList(entryList)
    }

    /**
     * The no-title feature is requested before super. The superclass sets the dialog's content
     * there, and a window feature can't be requested once content has been set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog?.apply {
            this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        super.onActivityCreated(savedInstanceState)
        dialog?.apply {
            this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Set background transparent
            // The window fills the screen, and the panel is then positioned by scrolling the root
            // layout.
            this.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen2)
        selectDate = arguments?.getString(PARAM_DAY) ?: DEFAULT_DAY

        loadSchedule(this.selectDate)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Clicks on the root come from WorkScheduleDayLayout: a touch on the title bar, or a drag
        // far enough down. Each of these dismisses the dialog and records the click.
        rootView = WorkScheduleDayLayout(this.context!!).apply {
            this.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@WorkScheduleDetailDialog.dismiss()
                    UatuViewTrackingManager.trackViewOnClick(v)
                }
            })
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Move layout to bottom
        // (从全屏高度移动到屏幕底部：-(屏幕高度-395dp))
        val moveUpHeight = -(DensityUtils.getScreenHeight(this.context) - context!!.dp2px(395F))
        rootView.scrollTo(rootView.x.toInt(), moveUpHeight)

        bindCloseButton()
    }
}
