package com.evrario.extmse.driver.usercenter.workschedule

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.usercenter.workschedule.detail.WorkScheduleDetailDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.solrodor.calendar.listcalendar.view.MonthView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WorkScheduleTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
        LoginCache.stokenValue = BackendServer.store().signIn("13800000001")
        LoginCache.ussValue = "13800000001"
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun theCalendarShowsFourMonthsAndATappedDayOpensItsSchedule() {
        val today = Calendar.getInstance()
        val key = String.format("%1\$tY%1\$tm%1\$td", today)
        BackendServer.store().list("schedules").add(JsonObject().apply {
            addProperty("phone", "13800000001"); addProperty("date", key); addProperty("count", 2); add("shifts", JsonArray())
        })
        val activity = Robolectric.buildActivity(WorkScheduleActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_calendar)
        // The list starts at last month and scrolls to this one, whose days get their marks from
        // the counts the stand-in sends.
        val marks = MonthView::class.java.getDeclaredField("dayMarkerProvider").apply { isAccessible = true }
        fun thisMonth() = list.findViewHolderForAdapterPosition(1)?.itemView as MonthView?
        @Suppress("UNCHECKED_CAST")
        waitFor { thisMonth()?.let { (marks.get(it) as (Calendar) -> Int?)(today) } == 2 }
        assertEquals(4, list.adapter!!.itemCount)

        // Tapping today's cell opens the day's schedule.
        val month = thisMonth()!!
        assertEquals(today.get(Calendar.MONTH) + 1, month.month)
        val first = (today.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        val index = today.get(Calendar.DAY_OF_MONTH) - 1 + first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        val cell = month.width / 7
        val x = (index % 7) * cell + cell / 2f
        val y = (20 * activity.resources.displayMetrics.density + 0.5f).toInt() + (index / 7) * cell + cell / 2f
        val now = SystemClock.uptimeMillis()
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag("workScheduleDialog") as WorkScheduleDetailDialog
        waitFor { dialog.view?.findViewById<TextView>(R.id.tv_date)?.text?.isNotEmpty() == true }
        val title = dialog.requireView().findViewById<TextView>(R.id.tv_date).text.toString()
        assertTrue(title, title.startsWith("${today.get(Calendar.MONTH) + 1}") && title.endsWith("（今天）"))
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.layout_empty).visibility)
    }
}
