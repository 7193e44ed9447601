/*
 * Shows one day's work schedule in a full-screen, transparent dialog, with one pager page for each
 * waybill period the backend returns. onCreate reads the day from the arguments and starts
 * loadData. Its success callback fills periodTimes and pageContents in the same order, then
 * populatePager builds one tab from the same index of each list. buildPages turns each period into
 * rows: a title, totals, a split line, headers, then city and route-site rows. Arrival times get
 * relative day labels only when the selected day is today.
 */
package com.evrario.extmse.driver.usercenter.workschedule.detail

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.solrodor.commonui.viewpager.TabEntry
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.model.CityStationItem
import com.evrario.extmse.driver.model.MotherResultModel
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
import com.solrodor.commonui.DensityUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class WorkScheduleByDayDialogFragment : DialogFragment() {

    /**
     * Number of periods in the last successful response. populatePager indexes periodTimes and
     * pageContents up to this count, so both lists must hold at least this many entries.
     */
    var pageCount: Int = 0
    /**
     * Day in yyyyMMdd form. The "workscheduleday" argument replaces it when present, and it drives
     * the title and the relative arrival labels.
     */
    private var selectDate = "20180725"
    /**
     * Tab titles, one per period, in the same order as pageContents.
     */
    val periodTimes = arrayListOf<String>()
    private lateinit var rootView: View
    /**
     * Row lists, one per page, in the same order as periodTimes.
     */
    val pageContents = arrayListOf<ArrayList<WorkScheduleModel>>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clicks that reach the root layout dismiss the dialog, so it behaves as a tap-outside
        // backdrop.
        rootView = WorkScheduleDayLayout(context!!).apply {
            setOnClickListener {
                dismiss()
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPagerPaddingHeight = DensityUtils.getScreenHeight(context)
        // Scrolling to a negative y moves the content down. For example, a 2000px screen with
        // 395dp at density 3 (1185px) scrolls to -815, so the content starts 815px from the top
        // and fills the bottom 1185px.
        rootView.scrollTo(
            rootView.x.toInt(),
            -(viewPagerPaddingHeight - DensityUtils.dp2px(context!!, 395f))
        )
        bindCloseButton()
    }

    private fun bindCloseButton() {
        rootView.findViewById<ImageView>(ViewIds.btn_close).setOnClickListener {
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A transparent background and a window that matches the parent let the dialog cover the
        // whole screen.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built from it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen2)
        arguments?.apply {
            selectDate = getString("workscheduleday") ?: selectDate
        }
        loadData(selectDate)
    }

    private fun populatePager() {
        val pages = arrayListOf<TabEntry>()
        // Builds one tab per period from the same index of pageContents and periodTimes, passing
        // the index plus one as the third TabEntry value.
        repeat(pageCount) { pageIndex ->
            val workScheduleDayPage = WorkScheduleDetailView(context!!, pageContents[pageIndex])
            pages.add(
                TabEntry(
                    workScheduleDayPage.recyclerView,
                    periodTimes[pageIndex],
                    pageIndex + 1
                )
            )
        }

        // Passes the new tab list to the pager.
        rootView.findViewById<WorkScheduleViewPager>(ViewIds.viewpager_schedule).setList(pages)
    }

    private fun loadData(day: String) {
        // Runs the detail task for the given day, and the callback branches on its status. The
        // date title is set in both branches.
        MultiThreadManager.with(this).execute(
            WorkScheduleDetailTask.Params(day),
            WorkScheduleDetailTask::class.java
        ) { task ->
            when (task.extStatus()) {
                is ApiResult.Success -> {
                    rootView.findViewById<TextView>(ViewIds.tv_date).text = formatDayTitle(selectDate)
                    // An unchecked cast. A null response or null data gives pageCount 0, and then
                    // only the empty layout shows.
                    val res = task.response as MotherResultModel<List<WorkScheduleDetailTaskModel>>?
                    pageCount = res?.data?.size ?: 0
                    if (pageCount == 0) {
                        rootView.findViewById<LinearLayout>(ViewIds.layout_empty).visibility = View.VISIBLE
                    } else {
                        rootView.findViewById<LinearLayout>(ViewIds.layout_empty).visibility = View.GONE
                        // Clearing before adding keeps a repeated load from appending to the pages
                        // of an earlier one.
                        periodTimes.clear()
                        // The non-null assertion rests on pageCount being above zero, which means
                        // data was non-null.
                        periodTimes.addAll(collectPeriodTimes(res?.data!!))
                        pageContents.clear()
                        pageContents.addAll(buildPages(res.data!!))
                        populatePager()
                    }
                }
                is ApiResult.Failure -> {
                    rootView.findViewById<TextView>(ViewIds.tv_date).text = formatDayTitle(selectDate)
                    rootView.findViewById<LinearLayout>(ViewIds.layout_empty).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Parses a yyyyMMdd day into a month-and-day title. For example, "20180725" gives 7, the month
     * string, 25 and the day string, plus a today suffix when it matches the current date. Text
     * that fails to parse comes back unchanged, and null gives an empty string.
     */
    private fun formatDayTitle(date: String?): String {
        if (date == null) {
            return ""
        }
        @SuppressLint("SimpleDateFormat")
        val format = SimpleDateFormat("yyyyMMdd")
        val day: Date?
        try {
            day = format.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            return date
        }

        val today = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        calendar.time = day!!
        val builder = StringBuilder()
        // Calendar.MONTH counts from zero, hence the + 1.
        builder.append(calendar.get(Calendar.MONTH) + 1).append(getString(
            R.string.month
        )).append(calendar[Calendar.DAY_OF_MONTH]).append(getString(
            R.string.day
        ))
            .apply {
                // The year and the day of year must both match, so the same date in another year
                // gets no suffix.
                if (calendar[Calendar.YEAR] == today[Calendar.YEAR] && calendar[Calendar.DAY_OF_YEAR] - today[Calendar.DAY_OF_YEAR] == 0) {
                    append("（" + getString(R.string.today) + "）")
                }
            }
        return builder.toString()
    }

    /**
     * A missing periodTime becomes an empty string, so the titles stay aligned with the pages by
     * index.
     */
    private fun collectPeriodTimes(periods: List<WorkScheduleDetailTaskModel>): ArrayList<String> {
        val times = arrayListOf<String>()
        periods.forEach { period ->
            times.add(period.periodTime ?: "")
        }
        return times
    }

    /**
     * Each period becomes one page. Its row order is the waybill title, duration, mileage, split
     * line, section title, column headers, then stations.
     */
    private fun buildPages(periods: List<WorkScheduleDetailTaskModel>): ArrayList<ArrayList<WorkScheduleModel>> {
        val pages = arrayListOf<ArrayList<WorkScheduleModel>>()
        periods.forEach { waybillPeriod ->
            val period = arrayListOf<WorkScheduleModel>()
            period.add(WorkScheduleTitleModel(getString(R.string.waybill_id) + "：" + (waybillPeriod.waybill_id ?: "")))
            period.add(WorkScheduleInfoModel(getString(R.string.total_duration), waybillPeriod.totalTime ?: ""))
            // "km" is appended even when totalDistance is missing.
            period.add(WorkScheduleInfoModel(getString(R.string.total_mileage), (waybillPeriod.totalDistance ?: "") + "km"))
            period.add(WorkScheduleSplitLine1())
            period.add(WorkScheduleTitleModel(getString(R.string.route_order_overview)))
            period.add(WorkScheduleSubTitleModel(getString(R.string.store_order), getString(R.string.expected_arrival_time)))
            period.addAll(buildStationItems(waybillPeriod.cityStations))
            pages.add(period)
        }
        return pages
    }

    /**
     * Each city row is followed by its route sites. A null station list or null subStations adds
     * no rows.
     */
    private fun buildStationItems(stations: List<CityStationItem>?): ArrayList<WorkScheduleModel> {
        val stationItems = arrayListOf<WorkScheduleModel>()
        stations?.forEach { station ->
            stationItems.add(WorkScheduleCitySiteModel(station.cityId ?: "", station.cityName ?: ""))
            station.subStations?.forEach { routeSite ->
                stationItems.add(
                    WorkScheduleRouteSiteModel(
                        routeSite.lineSort ?: "",
                        routeSite.stationName ?: "",
                        formatArriveTime(routeSite.arriveTimeStamp, selectDate)
                    )
                )
            }
        }
        return stationItems
    }

    @SuppressLint("SimpleDateFormat")
    private fun formatArriveTime(timeStamp: String?, day: String): String {
        val format = SimpleDateFormat("yyyyMMdd")
        var date = Date()
        try {
            date = format.parse(day)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val selectCal = Calendar.getInstance()
        selectCal.time = date
        val todayCal = Calendar.getInstance()
        // The timestamp is in seconds. A missing or non-numeric value falls back to the current
        // time, and it is multiplied by 1000 below to get milliseconds.
        val orgTimeStamp = timeStamp?.toLongOrNull() ?: System.currentTimeMillis() / 1000
        val orgDate = Date(orgTimeStamp * 1000)
        val orgCal = Calendar.getInstance()
        orgCal.time = orgDate
        val dateFormat = SimpleDateFormat("MM-dd HH:mm")
        // Relative day labels only when the selected day is today
        return if (selectCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR) &&
            selectCal.get(Calendar.DAY_OF_YEAR) == todayCal.get(Calendar.DAY_OF_YEAR)
        ) {
            // Within one year, diff is the gap in day of year. An arrival before the selected day
            // gives a negative diff and so shows the full date.
            if (orgCal.get(Calendar.YEAR) == selectCal.get(Calendar.YEAR)) {
                val diff = orgCal.get(Calendar.DAY_OF_YEAR) - selectCal.get(Calendar.DAY_OF_YEAR)
                formatRelativeDay(diff, orgDate)
            } else {
                // Across a year change, diff is the days left in the selected year plus the
                // arrival's day of year. For example, a selected Dec 31 (day 365 of 365) and an
                // arrival on Jan 1 give (365 - 365) + 1 = 1, which is "tomorrow".
                val diff =
                    (selectCal.getActualMaximum(Calendar.DAY_OF_YEAR) - selectCal.get(Calendar.DAY_OF_YEAR)) + orgCal.get(Calendar.DAY_OF_YEAR)
                formatRelativeDay(diff, orgDate)
            }
        } else {
            // When the selected day is not today, every arrival shows month, day and time.
            dateFormat.format(orgDate)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun formatRelativeDay(relativeDay: Int, orgDate: Date): String {
        val onlyTimeFormat = SimpleDateFormat("HH:mm")
        val dateFormat = SimpleDateFormat("MM-dd HH:mm")
        return when (relativeDay) {
            0 -> onlyTimeFormat.format(orgDate)
            1 -> getString(R.string.tomorrow) + " " + onlyTimeFormat.format(orgDate)
            2 -> getString(R.string.the_day_after_tomorrow) + " " + onlyTimeFormat.format(orgDate)
            else -> {
                dateFormat.format(orgDate)
            }
        }
    }
}
