/*
 * Shows the driver's pending collection tasks for a chosen date range, loading them through a
 * DeliveryCollectionListHandle whose binder feeds the list view. The range starts as last month to
 * today. Each refresh (view created, page visible again, pull-down, new range, detail page
 * callback) shows a loading dialog and asks the handle to load with dotless dates and
 * CollectFragment's current filter. The handle's callbacks stop the dialog and spinner, redraw the
 * list, pass counts to the creator's callback, and open sign-back, detail, print or call screens
 * through the parent fragment. Ranges picked in HistoryDateSelectActivity return through
 * onActivityResult.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListBinder
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.delivery.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatLastMonth
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_wait_collection_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

class WaitCollectionTaskListFragment : BaseFragment() {
    /**
     * Sent with the date picker launch; onActivityResult ignores results that do not carry this
     * code.
     */
    private val requestCode = 1
    /**
     * Both startDate and endDate are kept in this dotted pattern for display; refreshList strips
     * the dots before loading.
     */
    private val dateFormat = "yyyy.MM.dd"

    private val listHandle = DeliveryCollectionListHandle(TaskListType.WillDo, TaskType.Collection)
    private val listAdapter = DeliveryCollectionListBinder(listHandle)

    /**
     * Set only through Factory.create, and invoked with the waiting and already-done counts each
     * time statistics arrive.
     */
    private var statisticCountCallback: ((waitTask: String, alreadyTask: String) -> Unit)? = null

    private var startDate = ""
    private var endDate = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wait_collection_task_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initDates()
        refreshList()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshList()
        StatLogger.logStat(context!!, "cllcttaskpg.cellectlist show 待收件列表曝光")
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Date range picked in HistoryDateSelectActivity
        if (requestCode == this.requestCode && resultCode == 20000) {
            startDate = SimpleDateFormat(dateFormat).format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat(dateFormat).format(data?.getSerializableExtra("END_DATE") as Date)
            updateTimeView()
            refreshList()
        }
    }

    private fun initView() {

        this.waitPayCl.setOnClickListener {
            StatLogger.logStat(context!!, "cllcttaskpg.cllist.paybt click 待收件列表，待支付按钮点击")
            (parentFragment as? BaseFragment)?.start(WaitPayCollectionTaskListFragment.create())
        }

        // Layout the list view shows when the handle yields no items.
        waitCollectionTaskRv.emptyLayoutId = (R.layout.item_collection_empty)

        waitCollectionTaskRv.refreshListener = (object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }

            // The pull spinner is stopped at once because refreshList shows its own loading
            // dialog.
            override fun onRefresh(recyclerView: NXRecyclerView) {
                waitCollectionTaskRv.finishRefresh()
                refreshList()

            }
        })
        waitCollectionTaskRv.setDelegate(listAdapter)

        // Return-waybill tasks open the sign-back page, whose callback opens printing for that
        // task. Other tasks open the detail page, whose callback reloads this list. A null taskId
        // is passed on as an empty string.
        listHandle.itemClickCallback = {
            if (it?.isReturnWaybill == true) {
                (parentFragment as? BaseFragment)?.start(DeliverySignBackFragment.newInstance(it?.taskId ?: "") {
                    startPrintWaybill(it?.taskId)
                })

                StatLogger.logStat(context!!, "cllctreceiptdetailpg show 签回单收件详情页曝光")
            } else {
                (parentFragment as? BaseFragment)?.start(CollectionTaskDetailFragment.create(it?.taskId ?: "") {
                    refreshList()
                })
            }

        }

        listHandle.printCallback = {
            (parentFragment as? BaseFragment)?.start(PrintOrderFragment.newInstance(it?.taskId))
            StatLogger.logStat(context!!, "cllcttaskpg.cellect.printbt click 待收件列表打印按钮点击")
        }

        listHandle.contactCallback = {
            PhoneCallDialog(mActivity, it?.endStation?.contactPhone ?: "").showDialog()
            StatLogger.logStat(context!!, "cllcttaskpg.cellect.callbt click 待收件列表联系按钮点击")
        }

        // Runs when a load returns statistics. It closes the dialog and spinner opened by
        // refreshList and redraws the rows.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            waitCollectionTaskRv.finishRefresh()
            waitCollectionTaskRv.notifyDataSetChanged()
            statisticCountCallback?.invoke(it?.waitingTask ?: "", it?.alreadyTask ?: "")

            waitPayCountTv.text = StringBuilder().apply {
                // The unpaid count is followed by the ticket unit string, so toBeBay "3" reads as
                // "3" plus that unit; a null value shows 0.
                append(it?.toBeBay ?: 0)
                append(getString(R.string.collect_delivery_list_header_ticket))
            }.toString()
            waitPayBgCc.visibility = if (it?.toBeBay == "0") View.GONE else View.VISIBLE
        }

        // An empty result still has to close the dialog and spinner, or the loading state would
        // stay on screen.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            waitCollectionTaskRv.finishRefresh()
            waitCollectionTaskRv.notifyDataSetChanged()
        }

        listHandle.refreshCallback = {
            waitCollectionTaskRv.notifyDataSetChanged()
        }

        dateLl.setOnClickListener {
            HistoryDateSelectActivity.startFromFragment(this, requestCode, dateFormat, startDate, endDate)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun initDates() {
        startDate = formatLastMonth(dateFormat)
        endDate = formatNow(dateFormat)
        updateTimeView()
    }

    private fun startPrintWaybill(taskId: String?) {
        (parentFragment as? BaseFragment)?.start(PrintOrderFragment.newInstance(taskId))
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        // Keeps only the text before the first space, so any time part is dropped. When both ends
        // match, a single date is shown instead of "start ~ end".
        val start: String = this.startDate.split(" ").firstOrNull() ?: ""
        val end: String = this.endDate.split(" ").firstOrNull() ?: ""

        if (start == end) {
            dateTv.text = start
        } else {
            dateTv.text = "$start ~ $end"
        }
    }

    fun refreshList() {
        showLoadingDialog()
        // Read from CollectFragment's shared currentFilter at call time, so a filter changed
        // elsewhere applies from the next refresh on.
        val filterType: TaskFilterType = CollectFragment.currentFilter
        // The dotted pattern "yyyy.MM.dd" becomes "yyyyMMdd" here, and that form is passed to
        // loadList.
        val startDate = this.startDate.replace(".", "")
        val endDate = this.endDate.replace(".", "")
        listHandle.loadList(this, startDate, endDate, filterType)
    }

    /**
     * Building through create attaches the count callback before the fragment is shown, so no
     * statistics result is missed.
     */
    class Factory {
        fun create(onStatisticCount: (waitTask: String, alreadyTask: String) -> Unit): WaitCollectionTaskListFragment {
            return WaitCollectionTaskListFragment().apply {
                statisticCountCallback = onStatisticCount
            }
        }
    }

    companion object {
        /**
         * Single shared Factory used to create instances of this fragment.
         */
        val FACTORY = Factory()
    }
}
