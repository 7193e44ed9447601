/*
 * Checks the work-schedule calendar against the local backend. First the signed-in driver's
 * waybills are trimmed to W9001 and W8001, and W9001 is moved to today as an unstarted waybill.
 * The test then waits until the current month's view shows a count of 1 for today. It taps today's
 * cell by computing its pixel position from the month grid, and checks the detail dialog the tap
 * opens: its date title, its period times and its page of waybill and stops.
 */
package com.evrario.extmse.driver.usercenter.workschedule

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.LoginCache
import backend.BackendServer
import backend.waitFor
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.usercenter.workschedule.detail.WorkScheduleDetailDialog
import com.evrario.extmse.driver.model.WorkScheduleRouteSiteModel
import com.evrario.extmse.driver.model.WorkScheduleTitleModel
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
        // of the driver's waybills W9001 runs today from 08:00 to 10:00, the finished W8001 a week ago: the schedule is the driver's waybills, by the day they start
        val waybills = BackendServer.store().list("waybills")
        // Filter builds a separate list, so removing from waybills while looping over it is safe.
        // Afterwards only W9001 and W8001 remain for this driver.
        waybills.filter { it.asJsonObject["driver_phone"].asString == "13800000001" && it.asJsonObject["waybill_id"].asString !in listOf("W9001", "W8001") }.forEach { waybills.remove(it) }
        // The format reads the same Calendar three times, producing, for example, 2024-05-25.
        val day = String.format("%1\$tY-%1\$tm-%1\$td", today)
        // An empty start_time and empty ata values leave W9001 unstarted. Stop i gets an eta of 8
        // + i o'clock, so its three stops are at 08:00, 09:00 and 10:00, and the period runs from
        // the first eta to the last.
        BackendServer.store().find("waybills", "waybill_id", "W9001").apply { addProperty("start_time", "") }.getAsJsonArray("sorts").forEachIndexed { i, stop ->
            stop.asJsonObject.addProperty("eta", "$day %02d:00".format(8 + i))
            stop.asJsonObject.addProperty("ata", "")
        }
        val activity = Robolectric.buildActivity(WorkScheduleActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_calendar)
        // The list starts at last month and scrolls to this one, whose days get their marks from
        // the counts the stand-in sends.
        val marks = MonthView::class.java.getDeclaredField("dayMarkerProvider").apply { isAccessible = true }
        // Adapter position 1 is the current month, because the list begins one month earlier.
        fun thisMonth() = list.findViewHolderForAdapterPosition(1)?.itemView as MonthView?
        @Suppress("UNCHECKED_CAST")
        waitFor { thisMonth()?.let { (marks.get(it) as (Calendar) -> Int?)(today) } == 1 }
        assertEquals(4, list.adapter!!.itemCount)

        // Tapping today's cell opens the day's schedule.
        val month = thisMonth()!!
        assertEquals(today.get(Calendar.MONTH) + 1, month.month)
        val first = (today.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // This is the cell index in a grid whose rows start on Sunday: the leading blanks are the
        // 1st's DAY_OF_WEEK minus SUNDAY. For example, for a month starting on Wednesday (4), the
        // 10th gives 9 + 3 = 12, which is row 1, column 5.
        val index = today.get(Calendar.DAY_OF_MONTH) - 1 + first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        // Cells are square, one seventh of the view's width.
        val cell = month.width / 7
        val x = (index % 7) * cell + cell / 2f
        // A 20dp band above the grid is converted to pixels with rounding; the row is index / 7,
        // and the tap lands at the cell's centre.
        val y = (20 * activity.resources.displayMetrics.density + 0.5f).toInt() + (index / 7) * cell + cell / 2f
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point and time make a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        // Idling runs the posted work that adds the dialog fragment.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag("workScheduleDialog") as WorkScheduleDetailDialog
        // The dialog fills its date title only after loading, so the test waits for non-empty
        // text.
        waitFor { dialog.view?.findViewById<TextView>(R.id.tv_date)?.text?.isNotEmpty() == true }
        val title = dialog.requireView().findViewById<TextView>(R.id.tv_date).text.toString()
        // The title starts with today's month number (Calendar months are 0-based, hence + 1) and
        // ends with （今天）.
        assertTrue(title, title.startsWith("${today.get(Calendar.MONTH) + 1}") && title.endsWith("（今天）"))
        // the day's page: the waybill, its hours and its stops
        waitFor { dialog.periodTimes.isNotEmpty() }
        assertEquals(listOf("08:00-10:00"), dialog.periodTimes)
        // There is one page for the one waybill, and its first item is the title model with the
        // waybill-id label.
        assertEquals(WorkScheduleTitleModel(dialog.getString(R.string.waybill_id) + "：W9001"), dialog.pageContents.single().first())
        // The route-site items are the waybill's stops in their stored order.
        assertEquals(listOf("Central Hub", "Nanshan Store", "Futian Clinic"), dialog.pageContents.single().filterIsInstance<WorkScheduleRouteSiteModel>().map { it.name })
    }
}
