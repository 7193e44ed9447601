/*
 * Drives the schedule calendar. It builds a fixed window of four months and binds it to the view
 * with a day-click listener and a per-day count lookup. It then loads counts in the background.
 * Counts start empty, so every day reads 0 until a successful response replaces the map and the
 * view is rebound. Tapping a day opens a bottom dialog for that day.
 */
package com.evrario.extmse.driver.usercenter.workschedule

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.calendar.listcalendar.view.ListCalendarView
import com.solrodor.calendar.listcalendar.view.MonthView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.usercenter.workschedule.detail.WorkScheduleDetailDialog
import com.evrario.lib.multithreading.MultiThreadManager
import java.util.Calendar
import java.util.HashMap

class WorkSchedulePresenter(val activity: WorkScheduleActivity, val viewCallback: ListCalendarHost) {

    /**
     * The window is computed once, at construction, and stays fixed while this presenter lives.
     */
    private val calendarData = buildMonths(4)
    /**
     * Keys are year, zero-padded month and zero-padded day. Calendar.MONTH is zero-based, so month
     * index 2 and day 5 give "0305" after the year.
     */
    private var dayCounts = HashMap<String, Int>()
    /**
     * The lambda reads the property on each call, so a later reassignment of dayCounts is seen.
     * Days missing from the map count as 0.
     */
    private val dayCountProvider = { calendar: Calendar ->
        val day = "${calendar.get(Calendar.YEAR)}${String.format("%02d", calendar.get(Calendar.MONTH) + 1)}${String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))}"
        dayCounts[day] ?: 0
    }
    private val onDayClickListener = object : MonthView.OnDayClickListener {
        override fun onDayClick(view: MonthView, calendar: Calendar) {
            // Builds the same key format as the count lookup, so the dialog receives the day in
            // that form.
            val date = "${calendar.get(Calendar.YEAR)}${String.format("%02d", calendar.get(Calendar.MONTH) + 1)}${String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))}"
            showDayDetail(activity.supportFragmentManager,date)
        }
    }

    // Year and month pairs, starting one month before the current one
    private fun buildMonths(range: Int): Array<Array<Int>> {
        val calendar = Calendar.getInstance()
        // For a current month of December, the entries are November, December, January and
        // February. Calendar.add rolls the year over.
        calendar.add(Calendar.MONTH, -1)
        return arrayListOf<Array<Int>>().apply {
            for (index in 0 until range) {
                // Months are stored 1-based, as year and month pairs.
                this.add(arrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1))

                calendar.add(Calendar.MONTH, 1)
            }
        }.toTypedArray()
    }


    fun showDayDetail(fm: FragmentManager, day: String) {
        val bottomDialog = WorkScheduleDetailDialog()
        val bundle = Bundle().apply {
            putString("workscheduleday", day)
        }
        bottomDialog.arguments = bundle
        // The dialog reads the day from its arguments under "workscheduleday".
        bottomDialog.show(fm, "workScheduleDialog")
    }

    fun bindCalendarView(view: ListCalendarView) {
        view.bindData(calendarData, onDayClickListener, dayCountProvider)
        // Assumes the view contains this RecyclerView with a LinearLayoutManager. Any other
        // manager makes the cast throw.
        val layoutManager = view.findViewById<RecyclerView>(R.id.recycler_view_calendar).layoutManager as LinearLayoutManager
        // Position 0 is the previous month, so this shows the current month first. Every rebind
        // jumps back there.
        layoutManager.scrollToPositionWithOffset(1, 0)
        layoutManager.isSmoothScrollbarEnabled = true
    }

    fun loadWorkSchedule() {

        MultiThreadManager.with(activity).execute(
                WorkScheduleCalendarTask.Params(),
                WorkScheduleCalendarTask::class.java,
                {
                    // On failure the counts keep their previous values and the calendar is not
                    // rebound.
                    when (it.toExtStatus()) {
                        is ApiResult.Success -> {
                            // Null data becomes an empty map, so every day shows 0.
                            dayCounts = it.response?.data ?: hashMapOf()
                            bindCalendarView(viewCallback.getCalendarView())
                        }
                        is ApiResult.Failure -> {

                        }
                    }

                })
    }

}
