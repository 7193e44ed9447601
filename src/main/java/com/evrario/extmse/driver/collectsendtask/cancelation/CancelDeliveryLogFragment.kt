/*
 * Shows cancelled-send records for a chosen date range in a list, with a close button and a date
 * picker. On view creation it builds the list and date label, binds the two click handlers, then
 * fetches records for the current day. Choosing dates opens a date selection activity; its result
 * rewrites startDate and endDate (shared yyyyMMdd strings), refreshes the label and fetches again.
 * Each fetch runs GetCancelRecordTask through MultiThreadManager and either replaces cancelRecords
 * and redraws the list or shows an error toast.
 */
package com.evrario.extmse.driver.collectsendtask.cancelation

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.GetCancelRecordTask
import com.evrario.extmse.driver.model.deliveryandcollect.CancelRecordModel
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import kotlinx.android.synthetic.main.fragment_scan_cancel_delivery_log.*
import app.toast.ToastFacade
import java.text.SimpleDateFormat
import java.util.Date

class CancelDeliveryLogFragment : BaseFragment() {

    companion object {
        fun newInstance(): CancelDeliveryLogFragment {
            return CancelDeliveryLogFragment()
        }
    }

    /**
     * Starts as today in yyyyMMdd, and endDate copies it, so the first query and label cover a
     * single day.
     */
    private var startDate: String = formatNow("yyyyMMdd")
    private var endDate: String = startDate
    /**
     * Backing data for the list delegate, which reads its size and rows directly; it is only
     * cleared and refilled in the success branch of requestCancelRecords.
     */
    private val cancelRecords: ArrayList<CancelRecordModel> = ArrayList()

    // Handles the back press itself by closing this fragment
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 2 matches the one passed in onDateClick; only a result code of 20000 is
        // taken as a new selection, otherwise the range stays unchanged.
        if (requestCode == 2 && resultCode == 20000) {
            startDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat("yyyyMMdd").format(data.getSerializableExtra("END_DATE") as Date)
            updateDateLabel()
            requestCancelRecords()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_cancel_delivery_log, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the fragment becomes visible, so the stat is logged on every return to
        // this page, not just the first.
        StatLogger.logStat(context!!, "cancelrecordpg show 取消寄件，取消记录页面曝光")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list delegate must be set in initView before requestCancelRecords, so its success
        // branch has an adapter to notify.
        initView()
        initAction()
        requestCancelRecords()
    }

    private fun initAction() {
        closeIv?.setOnClickListener {
            onCloseClick(it)
        }
        logDateLl?.setOnClickListener {
            onDateClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        pop()
    }

    private fun onDateClick(view: View) {
        StatLogger.logStat(context!!, "cancelrecordpg.timebt click 取消寄件记录页面，时间筛选按钮点击")
        // Passes the current range and the yyyyMMdd pattern so the picker opens on the dates
        // already shown; the result comes back through onActivityResult.
        HistoryDateSelectActivity.startForResult(mActivity, 2, "yyyyMMdd", startDate, endDate)
    }

    private fun initView() {
        updateDateLabel()

        cancelLogRv.apply {
            // Pull-to-refresh and paging are off, so one request per date range supplies the whole
            // list.
            canRefresh = (false)
            canLoadMore = (false)
            setDelegate(object : RecyclerItemSource<View> {
                override fun itemCount(): Int {
                    return cancelRecords.size
                }

                override fun itemView(viewType: Int, parent: ViewGroup): View {
                    return LayoutInflater.from(parent.context).inflate(R.layout.item_cancel_waybill, parent, false)
                }

                @SuppressLint("SetTextI18n")
                override fun update(itemView: View, position: Int) {
                    itemView.findViewById<TextView>(R.id.waybillIdTv).text =
                        getString(R.string.parent_order_id) + ": " + cancelRecords[position].supplierOrderId
                    itemView.findViewById<TextView>(R.id.cancelDateTv).text =
                        getString(R.string.cancel_date) + ": " + cancelRecords[position].cancelTime
                }

                // Rows have no click action.
                override fun itemClicked(position: Int) {
                }
            })
        }

    }

    private fun requestCancelRecords() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(GetCancelRecordTask.Param(startDate, endDate), GetCancelRecordTask::class.java) {
            // Dismissed before the result is inspected, so the dialog closes on both success and
            // failure.
            dismissLoadingDialog()
            when (it.extStatus()) {
                is ApiResult.Success -> {
                    cancelRecords.clear()
                    // A missing data list counts as empty, which clears rows left from an earlier
                    // range.
                    cancelRecords.addAll(it.response?.data ?: ArrayList())
                    cancelLogRv.notifyDataSetChanged()
                }
                is ApiResult.Failure -> {
                    // Uses the server's message when present, otherwise the generic network error
                    // text.
                    val errMsg = it.response?.errmsg ?: getString(R.string.network_error)
                    ToastFacade.showInfo(errMsg)
                }
            }
        }
    }

    private fun updateDateLabel() {
        // Slices yyyyMMdd into year (0–4), month (4–6) and day (6–8) joined by dashes; a one-day
        // range shows one date, otherwise "start ~ end". Strings shorter than eight characters
        // would throw here.
        logDateTv.text =
            if (startDate == endDate) {
                "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)}"
            } else {
                "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)} ~ " +
                    "${endDate.subSequence(0, 4)}-${endDate.subSequence(4, 6)}-${endDate.subSequence(6, 8)}"
            }
    }

}
