/*
 * Shows a date-range picker fragment and returns the chosen range to the screen that opened it.
 * Callers pass the start and end dates as strings along with their format. onCreate installs the
 * fragment and parses those strings into selectedDates, a companion-level list that outlives any
 * single instance. When the fragment's callback fires or the user presses back, the getters turn
 * that list into START_DATE and END_DATE extras, which are set as the result with code 20000.
 */
package com.evrario.extmse.driver.usercenter.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.stats.HisStatsDateSelectFragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseTitleActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.util.DateUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class HistoryDateSelectActivity : BaseTitleActivity() {
    companion object {
        /**
         * getDates hands out this live list, so any change a caller makes to it, or any list
         * passed to setDates, becomes the range used for the result.
         */
        private var selectedDates: MutableList<Date> = ArrayList()

        fun getDates(): MutableList<Date> {
            return selectedDates
        }

        fun setDates(selectedDates: MutableList<Date>) {
            this.selectedDates = selectedDates
        }

        /**
         * The end is the list's last entry, with two exceptions: an empty list gives the current
         * moment (adding zero days changes nothing), and a last entry that falls on today is
         * replaced by the current moment.
         */
        fun getEndDate(): Date {
            return if (selectedDates.isEmpty()) {
                val ca = Calendar.getInstance()
                ca.add(Calendar.DAY_OF_YEAR, 0)
                ca.time //截至本日
            } else if (DateUtils.isToday(selectedDates.last())) {
                Date()
            } else {
                selectedDates.last()
            }
        }

        /**
         * An empty list gives the first day of the current month, keeping the current time of day.
         * Otherwise the start is the first entry, so a one-date list makes start and end the same
         * day.
         */
        fun getStartDate(): Date {
            return if (selectedDates.isEmpty()) {
                val ca = Calendar.getInstance()
                ca.set(Calendar.DATE, 1)
                ca.time //本月1日
            } else {
                selectedDates.first()
            }
        }

        //传递当前选择的时段进行初始化
        fun start(
            activity: Activity,
            requestCode: Int,
            dataFormat: String,
            startDate: String,
            endDate: String
        ) {
            val intent = Intent(activity, HistoryDateSelectActivity::class.java).apply {
                putExtra("startDate", startDate)
                putExtra("endDate", endDate)
                putExtra("dataFormat", dataFormat)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        fun startForResult(activity: Activity, requestCode: Int, dataFormat: String, startDate: String, endDate: String) =
            start(activity, requestCode, dataFormat, startDate, endDate)

        //传递当前选择的时段进行初始化
        fun startFromFragment(
            fragment: Fragment,
            requestCode: Int,
            dataFormat: String,
            startDate: String,
            endDate: String
        ) {
            val intent = Intent(fragment.context, HistoryDateSelectActivity::class.java).apply {
                putExtra("startDate", startDate)
                putExtra("endDate", endDate)
                putExtra("dataFormat", dataFormat)
            }
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private var dateSelectFragment: HisStatsDateSelectFragment? = null

    private fun setupDateFragment() {
        val dateSelectTransaction = supportFragmentManager.beginTransaction()
        // Each time the fragment invokes this callback, the result extras are rebuilt from the
        // current list.
        dateSelectFragment = HisStatsDateSelectFragment.newInstance {
            setResultDates()
        }
        dateSelectTransaction.add(
            R.id.hisStatsContainerFl, dateSelectFragment!!,
            "dateSelectFragment"
        )
        dateSelectTransaction.show(dateSelectFragment!!)
        dateSelectTransaction.commit()
    }

    private fun readIntentDates() {
        val startDate = intent.getStringExtra("startDate")
        val endDate = intent.getStringExtra("endDate")
        val dataFormat = intent.getStringExtra("dataFormat")
        // The list is cleared first. If either extra is missing or empty, it stays empty and the
        // getters fall back to the current month up to now. Equal strings add a single date;
        // otherwise start and then end are added, an order that getStartDate and getEndDate rely
        // on.
        selectedDates.clear()
        if (!startDate.isNullOrEmpty() && !endDate.isNullOrEmpty()) {
            if (startDate == endDate) {
                selectedDates.add(
                    SimpleDateFormat(dataFormat).parse(startDate) ?: Date()
                )
            } else {
                selectedDates.add(
                    SimpleDateFormat(dataFormat).parse(startDate) ?: Date()
                )
                selectedDates.add(
                    SimpleDateFormat(dataFormat).parse(endDate) ?: Date()
                )
            }
        }
    }

    private fun setResultDates() {
        val resultIntent = Intent().apply {
            putExtra("START_DATE", getStartDate())
            putExtra("END_DATE", getEndDate())
        }
        // The result code is 20000 rather than RESULT_OK, so the opener must check for this value.
        setResult(20000, resultIntent)
    }

    override fun onBackPressed() {
        // The result has to be set before super finishes the activity, or the opener would not
        // receive it.
        setResultDates()
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance is not rebuilt; it sends the user home and closes.
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }
        setContentView(R.layout.activity_history_date_select)
        // commit() is asynchronous, so readIntentDates fills the list before the fragment is
        // attached.
        setupDateFragment()
        readIntentDates()
    }
}
