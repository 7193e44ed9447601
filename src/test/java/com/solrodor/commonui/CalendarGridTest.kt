/*
 * Robolectric tests for the calendar widgets, covering the month grid adapter, the single-date
 * calendar view and the range view. The first test builds cells by hand and checks each one's
 * view: its day number, its order-count badge, blank text for a day of another month, and the
 * click wiring through the container's tag. The other two tests put a real calendar view in an
 * activity and idle the main looper so the pager builds its pages. They then use tapDay to find
 * the first page's grid and click a day cell. The order-count map is static on the adapter class,
 * so the first test sets it back to null when it ends.
 */
package com.solrodor.commonui

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evrario.extmse.driver.widget.calender.SFCalendarCell
import com.solrodor.commonui.calender.MonthType
import com.solrodor.commonui.calender.SFCalendarDataAdapter
import com.solrodor.commonui.calender.SFCalendarPagerAdapter
import com.solrodor.commonui.calender.SFCalendarView
import com.solrodor.commonui.calender.rangeselect.SFCalendarRangeView
import com.solrodor.commonui.toast.ToastUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarGridTest {

    /**
     * Every cell is enabled and has year 2026 with month field 3; only the day and the month type
     * change, and the month type defaults to the current month.
     */
    private fun cell(day: Int, month: Int = MonthType.CURRENT_MONTH) = SFCalendarCell().apply {
        year = 2026; this.month = 3; this.day = day; witchMonth = month; isEnable = true
    }

    @Test
    fun monthGridShowsDaysWithTheirOrderCountsAndBlanksOtherMonths() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = SFCalendarDataAdapter(app)
        val clicks = View.OnClickListener { }
        adapter.setOnItemClickListener(clicks)
        adapter.setGroup(listOf(cell(7), cell(8), cell(31, MonthType.PREV_MONTH)))
        // The key "20260307" matches cell(7), which has year 2026 and month 3, so the map is keyed
        // by the year, a two-digit month and a two-digit day.
        SFCalendarDataAdapter.setOrderCountMap(hashMapOf("20260307" to "5"))
        val parent = FrameLayout(app)

        val day7 = adapter.getView(0, null, parent)
        assertEquals("7", day7.findViewById<TextView>(R.id.calendar_grid_item_tv).text.toString())
        val count = day7.findViewById<TextView>(R.id.calendar_grid_item_tv_count)
        assertEquals(View.VISIBLE, count.visibility)
        // The badge shows the map's value "5" followed by "单".
        assertEquals("5单", count.text.toString())
        val container = day7.findViewById<View>(R.id.ll_item_calendar)
        // The container's tag is the very cell object from getItem, so the shared click listener
        // can tell which day was tapped from the view alone.
        assertSame(adapter.getItem(0), container.tag)
        assertEquals(true, container.hasOnClickListeners())

        val day8 = adapter.getView(1, null, parent)
        // Day 8 has no entry in the map, so its badge is GONE rather than showing an empty count.
        assertEquals(View.GONE, day8.findViewById<View>(R.id.calendar_grid_item_tv_count).visibility)

        val prev = adapter.getView(2, null, parent)
        // A previous-month cell keeps its slot in the grid but shows no number.
        assertEquals("", prev.findViewById<TextView>(R.id.calendar_grid_item_tv).text.toString())
        // The map is static and would carry into later tests in the same process, so it is reset
        // here.
        SFCalendarDataAdapter.setOrderCountMap(null)
    }

    /** Taps a day of the pager's first page, today's month (other months' days show no number). */
    private fun tapDay(calendar: View, day: Int) {
        // Each cell view is built fresh from the grid's adapter instead of being read from
        // laid-out children, and the first cell whose text equals the day is clicked.
        val grid = (calendar.findViewById<ViewPager>(R.id.pager).getChildAt(0) as ViewGroup).findViewById<GridView>(R.id.calendar_grid)
        (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid) }
            .first { it.findViewById<TextView>(R.id.calendar_grid_item_tv).text.toString() == "$day" }
            .findViewById<View>(R.id.ll_item_calendar).performClick()
    }

    @Test
    fun pickingADayAndTappingClearReachTheDateChangeListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calendar = SFCalendarView(activity)
        activity.setContentView(calendar)
        // The main looper is idled so the pager creates its first page before tapDay looks for the
        // grid.
        shadowOf(Looper.getMainLooper()).idle()
        val events = ArrayList<String>()
        calendar.addOnDateChangeListener(object : SFCalendarPagerAdapter.OnDateChangeListener {
            override fun onDateSelected(year: Int, month: Int, day: Int) { events.add("$year-$month-$day") }
            override fun onSelectionCleared() { events.add("cleared") }
        })
        // Clear is enabled before the tap so that the title's clear button can produce
        // onSelectionCleared.
        calendar.setClearEnable(true)

        tapDay(calendar, 15)
        calendar.findViewById<View>(R.id.calendar_title_clear).performClick()
        val today = Calendar.getInstance()
        // The listener gets a 1-based month: Calendar.MONTH is zero-based, so 1 is added when
        // building the expected string.
        assertEquals(listOf("${today.get(Calendar.YEAR)}-${today.get(Calendar.MONTH) + 1}-15", "cleared"), events)
    }

    @Test
    fun aRangeLongerThanTheMaximumIsRefusedWithAToast() {
        // ToastUtil has to be initialised before the range view can show its toast.
        ToastUtil.init(RuntimeEnvironment.getApplication()) // as AppInitializer.initLibraries does
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calendar = SFCalendarRangeView(activity)
        activity.setContentView(calendar)
        shadowOf(Looper.getMainLooper()).idle()
        // With a maximum of 2 days, the tap below picks day 1 when today is after the 14th (today
        // 15 puts day 1 14 days back) and day 28 otherwise (today 14 puts day 28 14 days ahead).
        calendar.setMaxRange(2)

        // Today is the range's start; a day of this month 13 or more days away is past two days.
        tapDay(calendar, if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 14) 1 else 28)
        // The message is read from tv_toast_msg inside the latest toast's own view.
        assertEquals("最多支持选择2天范围的长度哦~", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_msg).text.toString())
    }
}
