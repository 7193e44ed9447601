/*
 * Shows a list of truck seal records for a date range. loadHistory fetches records through
 * TruckLoadSealHistoryTask with OperateType.SEAL and refills logList, and the recycler delegate
 * set up in initView draws each row from that list. The range starts as the first day of the
 * current month through today. Tapping the date row opens HistoryDateSelectActivity, and
 * onActivityResult stores the returned range, updates the label and reloads. logList is shared
 * between the loader and the delegate, so each change to it is followed by notifyDataSetChanged.
 */
package com.evrario.extmse.driver.home.trucksealup

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.TitleView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.OperateType
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.TruckLoadSealHistoryTask
import com.evrario.extmse.driver.model.TruckLoadSealLogModel
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.getPixelSize
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.widget2.PlaceHolderView
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import java.text.SimpleDateFormat
import java.util.Date

class TruckSealLogFragment : BaseFragment() {

    /**
     * Both dates are 8-character yyyyMMdd strings, because updateDateLabel slices them at fixed
     * offsets. The "01" in this pattern is literal, so the value is the current year and month
     * followed by 01.
     */
    private var startDate: String = formatNow("yyyyMM01")
    private var endDate: String = formatNow("yyyyMMdd")

    lateinit var titleView: TitleView
    /**
     * Backing list for the recycler delegate. It is cleared and refilled only when a load
     * succeeds.
     */
    val logList = arrayListOf<TruckLoadSealLogModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_truck_load_history, container, false).apply {
            titleView = findViewById(R.id.view_title)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // context!! throws if no context is attached when the page becomes visible.
        StatLogger.logStat(context!!, "sealrecordpg show 封车记录页面曝光")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        // initView must run first, because loadHistory's callback refreshes the recycler whose
        // delegate initView installs.
        loadHistory()
        initAction()
    }

    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Shows the loading dialog, then runs the task through MultiThreadManager bound to this
     * fragment. The callback dismisses the dialog on both success and failure.
     */
    private fun loadHistory() {
        showLoadingDialog()
        val params = TruckLoadSealHistoryTask.Parameters(OperateType.SEAL.value, startDate, endDate)
        MultiThreadManager.with(this).execute(params, TruckLoadSealHistoryTask::class.java) {
            dismissLoadingDialog()
            when (val apiResult = it.toExtStatus()) {
                is ApiResult.Success -> {
                    val model = it.response
                    logList.clear()
                    // A null response or null data adds nothing, so itemCount becomes 0 and the
                    // placeholder appears.
                    logList.addAll(model?.data ?: arrayListOf())
                    // A full refresh, because the whole list was replaced.
                    requireView().findViewById<NXRecyclerView>(ViewIds.historyRv).notifyDataSetChanged()
                }
                is ApiResult.Failure -> {
                    // On failure logList is left as it was, so rows from the previous range stay
                    // on screen beside the error code.
                    ToastFacade.showInfo(getString(R.string.request_failed) + ": ${apiResult.errno}")
                }
            }
        }
    }

    /**
     * Builds "YYYY-MM-DD" from characters 0–4, 4–6 and 6–8. When the two dates differ it shows
     * "start ~ end".
     */
    private fun updateDateLabel() {
        requireView().findViewById<TextView>(ViewIds.logDateTv).text = StringBuilder().apply {
            if (startDate == endDate) {
                append(startDate.subSequence(0, 4))
                append('-')
                append(startDate.subSequence(4, 6))
                append('-')
                append(startDate.subSequence(6, 8))
            } else {
                append(startDate.subSequence(0, 4))
                append('-')
                append(startDate.subSequence(4, 6))
                append('-')
                append(startDate.subSequence(6, 8))
                append(" ~ ")
                append(endDate.subSequence(0, 4))
                append('-')
                append(endDate.subSequence(4, 6))
                append('-')
                append(endDate.subSequence(6, 8))
            }
        }.toString()
    }

    private fun initAction() {
        requireView().findViewById<LinearLayout>(ViewIds.datePickerLl).setOnClickListener {
            // Request code 4 matches the check in onActivityResult. The current range is passed so
            // the picker opens with it.
            HistoryDateSelectActivity.start(mActivity, 4, "yyyyMMdd",
                    startDate, endDate)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun initView() {
        updateDateLabel()
        titleView.setLeftClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        titleView.getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
        titleView.setTitleTextColor(resources.getColor(R.color.color_333333))
        titleView.setTitle(getString(R.string.truck_seal_log))
        requireView().findViewById<NXRecyclerView>(ViewIds.historyRv).apply {
            // Refresh and paging are off because one request returns the whole range.
            canRefresh = false
            canLoadMore = false
            // Shown in place of rows when itemCount returns 0.
            emptyView = (PlaceHolderView(context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
                getPlaceHolderTextView().text = getString(R.string.home_truck_seal_empty_text)
            })
            setDelegate(object : RecyclerItemSource<View> {
                override fun itemClicked(position: Int) {
                }

                override fun itemViewType(position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultItemViewType(this, position)
                override fun itemSpanSize(newSpanCount: Int, position: Int) = RecyclerItemSource.ItemSourceDefaults.defaultSpanSize(this, newSpanCount, position)
                // Read live from logList, so the count is only current after notifyDataSetChanged.
                override fun itemCount(): Int {
                    return logList.size
                }

                override fun itemView(position: Int, parent: ViewGroup): View {
                    return LayoutInflater.from(parent.context).inflate(R.layout.item_truck_seal_log, parent, false)
                }

                override fun update(itemView: View, position: Int) {
                    // completeTime is given in seconds
                    itemView.findViewById<TextView>(R.id.completeTimeTv).text =
                            getString(R.string.complete_time_colon) +
                                    TimeUtil.formatFullDateTime((logList[position].completeTime?.toLong() ?: 0L) * 1000)
                    itemView.findViewById<TextView>(R.id.licensePlateCodeTv).text = logList[position].plateNumber
                    itemView.findViewById<TextView>(R.id.truckNumTv).text = logList[position].sfVehicleNo
                    // Recycled row views still hold the previous row's seal codes, so the
                    // container is emptied before refilling.
                    itemView.findViewById<LinearLayout>(R.id.sealCodeLl).removeAllViews()
                    // Adds one TextView per seal code, in 14dp grey text with a 5dp bottom margin.
                    // A null list leaves the container empty.
                    logList[position].sealVehicleNo?.forEach {
                        val textView = TextView(this@TruckSealLogFragment.context)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                        textView.text = it
                        textView.setTextColor(this@TruckSealLogFragment.resources.getColor(R.color.color_666666))
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.setMargins(0,0,0, DensityUtils.dp2pxApp(5f))
                        itemView.findViewById<LinearLayout>(R.id.sealCodeLl).addView(
                                textView, params)
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4: date picker request; 20000: the picker returned a date range
        if (requestCode == 4 && resultCode == 20000) {
            // Both Date extras are formatted back into yyyyMMdd, which keeps the fixed-offset
            // slicing in updateDateLabel valid. The label and the list are then refreshed for the
            // new range.
            startDate = SimpleDateFormat("yyyyMMdd").format((data?.getSerializableExtra("START_DATE") as Date))
            endDate = SimpleDateFormat("yyyyMMdd").format((data?.getSerializableExtra("END_DATE") as Date))
            updateDateLabel()
            loadHistory()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; the fragment builds its own default date range.
         */
        fun create(): TruckSealLogFragment {
            return TruckSealLogFragment()
        }
    }
}
