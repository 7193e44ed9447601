/*
 * Shows a date picker inside HistoryDateSelectActivity and keeps it in step with the dates that
 * activity holds. onCreateView limits the picker to a range from two years back through tomorrow,
 * then calls updateDatePicker to show the stored dates. updateDatePicker runs again whenever the
 * fragment is shown after being hidden. Confirm writes the picker's selection back with setDates,
 * runs the optional callback and finishes the activity.
 */
package app.ui.stats

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.tts.loopj.AsyncHttpClient
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_select_date.*
import kotlinx.android.synthetic.main.fragment_select_date.view.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class HisStatsDateSelectFragment: BaseFragment() {
	companion object {
		fun newInstance(onConfirm: (() -> Unit)?): HisStatsDateSelectFragment {
			val fragment = HisStatsDateSelectFragment()
			fragment.onConfirm = onConfirm
			return fragment
		}
	}

	private var rootView: View? = null
	private var onConfirm: (() -> Unit)? = null

	private fun updateDatePicker() {
		// Clears first so the stored dates replace the previous selection rather than adding to
		// it.
		rootView?.datepicker?.datePickerView?.clearSelectedDates()
		HistoryDateSelectActivity.getDates().apply {
			when {
				isNotEmpty() -> {
					if (size == 1) {
						rootView?.datepicker?.datePickerView?.selectDate(this[0])
					} else {
						// Select the range from the first to the last stored date
						rootView?.datepicker?.datePickerView?.selectDate(this.first())
						rootView?.datepicker?.datePickerView?.selectDate(this.last())
					}
				}
				else -> {
					val defaultS = Calendar.getInstance()
					// With no stored dates, the selection runs from the first of the current month
					// to now, e.g. the 1st to the 17th when today is the 17th.
					defaultS.set(Calendar.DAY_OF_MONTH, 1)
					AsyncHttpClient.log.e("HisStatsDateSelectFragment defaultS time", defaultS.time.toString())
					val defaultE = Calendar.getInstance()
					defaultE.add(Calendar.DAY_OF_YEAR, 0)
					rootView?.datepicker?.datePickerView?.selectDate(defaultS.time)
					rootView?.datepicker?.datePickerView?.selectDate(defaultE.time)
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		rootView = inflater.inflate(R.layout.fragment_select_date, null, false)
		val defaultS = Calendar.getInstance()
		val defaultE = Calendar.getInstance()
		val defaultDate = Calendar.getInstance()
		val startTime = (CacheManager.userInfo?.createTime?.toLong() ?: 0) * 1000
		Date(startTime)
		defaultS.add(Calendar.YEAR, -2)
		defaultE.add(Calendar.DAY_OF_YEAR, 1)
		defaultDate.add(Calendar.DAY_OF_YEAR, 0)
		// Start is today two years earlier, end is tomorrow, and today is passed as the default
		// date.
		rootView?.datepicker?.setDateRange(defaultS.time, defaultE.time, defaultDate.time, 31)
		updateDatePicker()
		return rootView!!
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		if (!hidden) {
			updateDatePicker()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Back finishes the host without saving dates. The cast requires the host to be
		// HistoryDateSelectActivity, otherwise it throws ClassCastException.
		hisStatsDateBackIv.setOnClickListener {
			(requireActivity() as HistoryDateSelectActivity).finish()
			UatuViewTrackingManager.trackViewOnClick(it)
		}

		hisStatsConfirmTv.setOnClickListener {
			val list = rootView?.datepicker?.let { sFDatePickerView ->
				sFDatePickerView.selectedDate
			}?: ArrayList()
			// If the picker is missing, an empty list is stored, which the next updateDatePicker
			// turns into the month-to-date default.
			HistoryDateSelectActivity.setDates(list)
			onConfirm?.invoke()
			(requireActivity() as HistoryDateSelectActivity).finish()
			UatuViewTrackingManager.trackViewOnClick(it)
		}
	}
}
