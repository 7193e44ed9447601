package com.solrodor.commonui

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evrario.extmse.driver.widget.calender.SFCalendarCell
import com.solrodor.commonui.calender.MonthType
import com.solrodor.commonui.calender.SFCalendarDataAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalendarGridTest {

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
        SFCalendarDataAdapter.setOrderCountMap(hashMapOf("20260307" to "5"))
        val parent = FrameLayout(app)

        val day7 = adapter.getView(0, null, parent)
        assertEquals("7", day7.findViewById<TextView>(R.id.calendar_grid_item_tv).text.toString())
        val count = day7.findViewById<TextView>(R.id.calendar_grid_item_tv_count)
        assertEquals(View.VISIBLE, count.visibility)
        assertEquals("5单", count.text.toString())
        val container = day7.findViewById<View>(R.id.ll_item_calendar)
        assertSame(adapter.getItem(0), container.tag)
        assertEquals(true, container.hasOnClickListeners())

        val day8 = adapter.getView(1, null, parent)
        assertEquals(View.GONE, day8.findViewById<View>(R.id.calendar_grid_item_tv_count).visibility)

        val prev = adapter.getView(2, null, parent)
        assertEquals("", prev.findViewById<TextView>(R.id.calendar_grid_item_tv).text.toString())
        SFCalendarDataAdapter.setOrderCountMap(null)
    }
}
