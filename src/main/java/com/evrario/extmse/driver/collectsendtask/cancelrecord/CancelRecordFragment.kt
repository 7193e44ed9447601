/*
 * Shows the cancellation records for a date range and lets the user pick a new range. The range is
 * kept as two yyyyMMdd strings and drives both the header label and the request. loadRecords
 * fetches the records in the background and refills cancelRecords, which the list reads through
 * the delegate set in initView. A new range comes back from HistoryDateSelectActivity through
 * onActivityResult, which relabels the header and reloads. onViewCreated must set up the list
 * before the first load, so that the refresh has a delegate to draw from.
 */
package com.evrario.extmse.driver.collectsendtask.cancelrecord

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.GetCancelRecordTask
import com.evrario.extmse.driver.model.deliveryandcollect.CancelRecordModel
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.text.SimpleDateFormat
import java.util.Date

class CancelRecordFragment : BaseFragment() {
    /**
     * Starts as formatNow's output for the yyyyMMdd pattern. endDate starts equal to it, so the
     * first request and label use a single value.
     */
    private var startDate: String = formatNow("yyyyMMdd")
    private var endDate = startDate
    /**
     * This is the only data source for the list delegate. It is replaced as a whole on each
     * successful load.
     */
    private val cancelRecords = ArrayList<CancelRecordModel>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Date range picked in HistoryDateSelectActivity
        if (requestCode == 2 && resultCode == 20000) {
            // The picked Date extras are reformatted to yyyyMMdd, the same shape formatNow's
            // output has and that showDateRange slices.
            startDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate =  SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("END_DATE") as Date)
            showDateRange()
            loadRecords()
        }
    }

    private fun loadRecords() {
        showLoadingDialog()
        // The loading dialog is dismissed in the callback before branching, so it closes on both
        // outcomes. On failure the previous records stay on screen.
        MultiThreadManager.with(this).execute(GetCancelRecordTask.Param(startDate, endDate), GetCancelRecordTask::class.java) { task ->
            dismissLoadingDialog()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    cancelRecords.clear()
                    // A success with null data clears the list instead of keeping the old records.
                    cancelRecords.addAll(task.response?.data ?: arrayListOf())
                    // The delegate reads cancelRecords directly, so nothing redraws until this is
                    // called.
                    requireView().findViewById<NXRecyclerView>(ViewIds.cancelLogRv).notifyDataSetChanged()
                }
                is ApiResult.Failure -> {
                    // The server's errmsg is preferred, and the generic network_error text is used
                    // only when it is null.
                    ToastFacade.showWarning(task.response?.errmsg
                            ?: getString(R.string.network_error))
                }
            }
        }
    }

    /**
     * Assumes both dates have at least 8 characters, since fixed slices are taken. For example,
     * "AAAABBCC" becomes "AAAA-BB-CC". A range whose ends differ shows as "start ~ end".
     */
    private fun showDateRange() {
        requireView().findViewById<TextView>(ViewIds.logDateTv).text = with(StringBuilder()) {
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
            toString()
        }
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener { view ->
            pop()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        requireView().findViewById<LinearLayout>(ViewIds.logDateLl)?.setOnClickListener { view ->
            StatLogger.logStat(context!!, "cancelrecordpg.timebt click 取消寄件记录页面，时间筛选按钮点击")
            // Request code 2 and the current range are passed, and onActivityResult matches the
            // same code 2 together with result 20000.
            HistoryDateSelectActivity.start(mActivity, 2, "yyyyMMdd", startDate, endDate)
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    private fun initView() {
        showDateRange()
        with(requireView().findViewById<NXRecyclerView>(ViewIds.cancelLogRv)) {
            // Paging and pull-to-refresh are off. The whole range arrives in one request, and
            // reloads happen only through date selection.
            canRefresh = (false)
            canLoadMore = (false)
            setDelegate(object : RecyclerItemSource<View> {
                override fun itemCount(): Int {
                    return cancelRecords.size
                }

                // Every item inflates its own layout. The text is filled later in update from
                // cancelRecords[index].
                override fun itemView(index: Int, parent: ViewGroup): View {
                    return LayoutInflater.from(parent.context).inflate(R.layout.item_cancel_waybill, parent, false)
                }

                override fun itemClicked(index: Int) {}

                override fun update(itemView: View, index: Int) {
                    itemView.findViewById<TextView>(R.id.waybillIdTv).text = "${getString(R.string.parent_order_id)}: ${cancelRecords[index].supplierOrderId}"
                    itemView.findViewById<TextView>(R.id.cancelDateTv).text = "${getString(R.string.cancel_date)}: ${cancelRecords[index].cancelTime}"
                }
            })
        }
    }

    /**
     * Each call pops this fragment first, then reports the back press as handled by returning
     * true.
     */
    override fun getOnBackPressSupport() = true.also { pop() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_cancel_delivery_log, container, false)
    }

    override fun onDestroyView() { super.onDestroyView() }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "cancelrecordpg show 取消寄件，取消记录页面曝光")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The delegate must exist before loadRecords' success path calls notifyDataSetChanged.
        initView()
        initAction()
        loadRecords()
    }

    companion object {
        fun newInstance() = CancelRecordFragment()
    }
}
