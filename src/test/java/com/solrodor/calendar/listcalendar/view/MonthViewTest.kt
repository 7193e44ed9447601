/*
 * Checks MonthView's grid through real measure, layout and draw at 700 px width: seven columns of
 * 100 px, rows of 100 px under a 20 px header, the 1st placed in its weekday column for the chosen
 * week start, and taps mapped back to Calendar days through OnDayClickListener. Month numbers
 * given to setDate and getMonthName are 1-based.
 */
package com.solrodor.calendar.listcalendar.view

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MonthViewTest {

    /**
     * A down then up at the same point, 10 ms apart, is what the view takes as a tap on that spot.
     */
    private fun tap(view: MonthView, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Measures exactly 700 px wide with an unspecified height so the view picks its height from
     * its row count, then lays it out and draws it once onto a bitmap of that size.
     */
    private fun laidOut(view: MonthView): MonthView {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(Canvas(Bitmap.createBitmap(700, view.measuredHeight, Bitmap.Config.ARGB_8888)))
        return view
    }

    @Test
    fun monthGridMapsTapsToDaysOfTheMonthFromTheFirstWeekday() {
        val context = RuntimeEnvironment.getApplication()
        val clicked = mutableListOf<String>()
        val view = MonthView(context)
        view.setOnDayClickListener(object : MonthView.OnDayClickListener {
            override fun onDayClick(view: MonthView, day: Calendar) {
                clicked.add("${day.get(Calendar.YEAR)}-${day.get(Calendar.MONTH) + 1}-${day.get(Calendar.DAY_OF_MONTH)}")
            }
        })
        // February 2025 starts on a Saturday: the 1st is the last cell of the first of 5 rows of
        // 100 px, under a 20 px header.
        view.setDate(2, 2025)
        laidOut(view)
        assertEquals(2, view.month)
        assertEquals(5 * 100 + 20, view.measuredHeight)
        // At 100 px per column x 650 is column 6 and x 50 column 0; y 70 is row 0 (20 to 120) and
        // y 170 row 1, so the tap at column 0 of row 0 lands on an empty cell before the 1st and
        // reports nothing.
        tap(view, 650f, 70f)
        tap(view, 50f, 70f)
        tap(view, 50f, 170f)
        assertEquals(listOf("2025-2-1", "2025-2-2"), clicked)

        // With weeks from Monday, February 2026 (1st on a Sunday) wraps the 1st to the last column.
        view.setDate(2, 2026, Calendar.MONDAY)
        laidOut(view)
        // With Monday first, column 6 of row 0 holds the 1st and column 0 of row 1 the 2nd.
        tap(view, 650f, 70f)
        tap(view, 50f, 170f)
        assertEquals(listOf("2025-2-1", "2025-2-2", "2026-2-1", "2026-2-2"), clicked)
        assertEquals("二月", MonthView.getMonthName(context, 2))
    }

    @Test
    fun aMonthWithOneMoreRowTakesTapsOnItsLastRow() {
        val clicked = mutableListOf<Int>()
        val view = MonthView(RuntimeEnvironment.getApplication())
        view.setOnDayClickListener(object : MonthView.OnDayClickListener {
            override fun onDayClick(view: MonthView, day: Calendar) { clicked.add(day.get(Calendar.DAY_OF_MONTH)) }
        })
        // February 2025 has 5 rows; March 2025 (1st on a Saturday) has 6, at the same width.
        laidOut(view.apply { setDate(2, 2025) })
        // Laying out again after the second setDate lets the view measure six rows, 6 * 100 + 20 =
        // 620 px.
        laidOut(view.apply { setDate(3, 2025) })
        // y 570 lies in row 5 (520 to 620), which exists only at the new height; with weeks from
        // Sunday and the 1st in column 6, row 5 starts with day 30.
        tap(view, 50f, 570f)
        assertEquals(listOf(30), clicked)
    }
}
