/*
 * Launches the history date-range screen with a start and end day passed as yyyyMMdd strings, and
 * checks that the date picker shows that range. It then drives the picker's selection rules
 * through selectDate, whose Boolean result tells whether a tap was accepted. A refused range is
 * followed by clearSelectedDates, then a new two-tap range. The confirm button ends the activity,
 * and the picked range is read back from its result intent.
 */
package com.evrario.extmse.driver.usercenter.history

import android.content.Intent
import android.os.Looper
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.widget.calender.datepicker.SFDatePickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HistoryDateSelectTest {
    /**
     * The same pattern is passed as "dataFormat", so the strings sent in parse back to exactly the
     * days the assertions compare.
     */
    private val fmt = SimpleDateFormat("yyyyMMdd")
    /**
     * Counts back from the current moment and keeps the time of day; for example, daysAgo(10) on
     * the 20th is the 10th. Comparisons therefore go through fmt, which drops the time.
     */
    private fun daysAgo(n: Int): Date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -n) }.time

    @Test
    fun theRangePickedOnTheCalendarIsReturnedToTheCaller() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HistoryDateSelectActivity::class.java)
            .putExtra("startDate", fmt.format(daysAgo(10))).putExtra("endDate", fmt.format(daysAgo(3))).putExtra("dataFormat", "yyyyMMdd")
        val activity = Robolectric.buildActivity(HistoryDateSelectActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.findViewById<SFDatePickerView>(R.id.datepicker)
        // The caller's range is shown: every day from its start to its end.
        assertEquals(8, picker.selectedDate.size)
        // From 10 days ago to 3 days ago inclusive is 10 - 3 + 1 = 8 days, and the first selected
        // date is the range's start.
        assertEquals(fmt.format(daysAgo(10)), fmt.format(picker.selectedDate.first()))

        // A range longer than 31 days is refused; after clearing, a new one is picked with two taps.
        assertTrue(picker.datePickerView.selectDate(daysAgo(40)))
        // A second tap at 1 day ago would make a range from 40 days ago, which is 40 days long, so
        // selectDate returns false.
        assertFalse(picker.datePickerView.selectDate(daysAgo(1)))
        picker.datePickerView.clearSelectedDates()
        assertTrue(picker.datePickerView.selectDate(daysAgo(5)))
        // From 5 days ago to 1 day ago is 5 days, well within the 31-day limit, so both taps are
        // accepted.
        assertTrue(picker.datePickerView.selectDate(daysAgo(1)))
        activity.findViewById<android.view.View>(R.id.hisStatsConfirmTv).performClick()

        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(20000, shadowOf(activity).resultCode)
        // The dates come back as Serializable extras and are compared only by day.
        assertEquals(fmt.format(daysAgo(5)), fmt.format(result.getSerializableExtra("START_DATE") as Date))
        assertEquals(fmt.format(daysAgo(1)), fmt.format(result.getSerializableExtra("END_DATE") as Date))
    }
}
