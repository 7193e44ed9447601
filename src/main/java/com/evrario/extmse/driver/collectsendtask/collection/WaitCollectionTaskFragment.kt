/*
 * Shows the pending collection tasks for a date range and sends taps on an item to the detail,
 * sign-back, print or phone-call screens. A DeliveryCollectionListHandle loads the list and holds
 * the item callbacks. A DeliveryCollectionListBinder over that handle feeds the NXRecyclerView.
 * refreshList opens a loading dialog, and only the handle's statistic or empty callback closes it.
 * The range starts at last month through today, and a result from the date picker replaces it and
 * reloads the list.
 */
package com.evrario.extmse.driver.collectsendtask.collection

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.collection.detail.CollectionTaskDetailFragment
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListBinder
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.signback.DeliverySignBackFragment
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

class WaitCollectionTaskFragment : BaseFragment() {
    /**
     * Set only through Factory.create. It receives the waiting and already counts from each
     * statistics result, or empty strings when a count is missing.
     */
    private var statisticCallback: ((waitCount: String, alreadyCount: String) -> Unit)? = null

    /**
     * Request code for the date picker; onActivityResult ignores results with any other code.
     */
    private val requestCode = 1

    /**
     * Used both for display and for the picker. refreshList removes the dots, so the handle gets
     * the dates as yyyyMMdd.
     */
    private val datePattern = "yyyy.MM.dd"

    //当前选择的开始时间和结束时间
    private var startDate: String = ""
    private var endDate: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wait_collection_task_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads whenever the fragment becomes visible, so coming back from a pushed page shows
        // fresh data.
        refreshList()
        StatLogger.logStat(context!!, "cllcttaskpg.cellectlist show 待收件列表曝光")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // refreshList reads startDate and endDate, so they are filled before the first load.
        loadDefaultDates()
        refreshList()
    }


    @SuppressLint("SimpleDateFormat")
    private fun loadDefaultDates() {
        startDate = formatLastMonth(datePattern)
        endDate = formatNow(datePattern)
        updateTimeView()
    }

    private fun startPrintPage(taskId: String?) {
        (parentFragment as? BaseFragment)?.start(PrintOrderFragment.newInstance(taskId))
    }

    private fun initView() {
        waitPayCl.setOnClickListener {
            StatLogger.logStat(
                context!!,
                "cllcttaskpg.cllist.paybt click 待收件列表，待支付按钮点击"
            )
            (parentFragment as? BaseFragment)?.start(WaitPayCollectionListFragment.newInstance())
        }
        waitCollectionTaskRv.emptyLayoutId = (R.layout.item_collection_empty)
        waitCollectionTaskRv.refreshListener = (object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {
                // The pull indicator stops at once, and the loading dialog that refreshList opens
                // shows progress from then on.
                waitCollectionTaskRv.finishRefresh()
                refreshList()
            }

            // Left empty, so pulling up loads nothing more and the list holds only what loadList
            // returns.
            override fun onLoadMore(recyclerView: NXRecyclerView) {

            }
        })

        waitCollectionTaskRv.setDelegate(listAdapter)

        // Return waybills open the sign-back page, whose callback opens printing for the same
        // task. Any other item opens the detail page, which reloads this list when popped. A null
        // item also goes to the detail page, with an empty task id.
        listHandle.itemClickCallback = {
            if (it?.isReturnWaybill == true) {
                (parentFragment as? BaseFragment)?.start(
                    DeliverySignBackFragment.newInstance(
                        taskId = it.taskId ?: ""
                    ) {
                        startPrintPage(it.taskId)
                    })
                StatLogger.logStat(context!!, "cllctreceiptdetailpg show 签回单收件详情页曝光")
            } else {
                (parentFragment as? BaseFragment)?.start(
                    CollectionTaskDetailFragment.create(
                        it?.taskId ?: "",
                        onPop = {
                            refreshList()
                        }
                    )
                )
            }
        }
        listHandle.printCallback = {
            (parentFragment as? BaseFragment)?.start(PrintOrderFragment.newInstance(it?.taskId))
            StatLogger.logStat(
                context!!,
                "cllcttaskpg.cellect.printbt click 待收件列表打印按钮点击"
            )
        }

        // A missing item or phone number gives the dialog an empty number.
        listHandle.contactCallback = {
            PhoneCallDialog(
                mActivity, it?.endStation?.contactPhone ?: ""
            ).showDialog()
            StatLogger.logStat(
                context!!,
                "cllcttaskpg.cellect.callbt click 待收件列表联系按钮点击"
            )
        }

        // Ends a successful load: it hides the dialog and pull indicator, redraws the list and
        // passes the counts up. The pending-payment banner hides only when toBeBay is exactly "0".
        // A null value keeps the banner visible with the text 0 plus the ticket suffix.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            waitCollectionTaskRv.finishRefresh()
            waitCollectionTaskRv.notifyDataSetChanged()

            statisticCallback?.invoke(it?.waitingTask ?: "", it?.alreadyTask ?: "")
            waitPayCountTv.text =
                "${it?.toBeBay ?: 0}${getString(R.string.collect_delivery_list_header_ticket)}"

            waitPayBgCc.visibility = if (it?.toBeBay == "0") View.GONE else View.VISIBLE
        }

        // Ends a load with no data in the same way, but leaves the counts and the banner
        // unchanged.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            waitCollectionTaskRv.finishRefresh()
            waitCollectionTaskRv.notifyDataSetChanged()
        }

        listHandle.refreshCallback = {
            waitCollectionTaskRv.notifyDataSetChanged()
        }

        dateLl.setOnClickListener {
            //选择时间日期回调
            HistoryDateSelectActivity.startFromFragment(
                this,
                requestCode,
                datePattern,
                startDate,
                endDate
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        // Keeps only the text before the first space. The dotted pattern has no space, so the
        // whole date stays.
        val startDate = startDate.split(" ").firstOrNull() ?: ""
        val endDate = endDate.split(" ").firstOrNull() ?: ""
        // A one-day range shows a single date instead of the same date on both sides of "~".
        if (startDate == endDate) {
            dateTv.text = startDate
        } else {
            dateTv.text = "$startDate ~ $endDate"
        }
    }

    fun refreshList() {
        showLoadingDialog()
        // The filter is read again at each load, so a change to it takes effect on the next
        // refresh.
        val type = CollectionCasesFragment.currentFilter

        listHandle.loadList(
            this, startDate.replace(".", ""), endDate.replace(".", ""), type
        )
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            // Only result code 20000 applies the new range. Any other result keeps the old dates
            // and does not reload.
            if (resultCode == 20000) {
                // The picker returns Date objects, which are formatted with datePattern so they
                // match the default dates.
                startDate = SimpleDateFormat(datePattern).format(
                    data?.getSerializableExtra("START_DATE") as Date
                )

                endDate = SimpleDateFormat(datePattern).format(
                    data!!.getSerializableExtra("END_DATE") as Date
                )

                updateTimeView()

                refreshList()
            }
        }
    }

    /**
     * Created with the instance, before onViewCreated, so initView can attach its callbacks. It
     * loads WillDo tasks of type Collection.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.WillDo, TaskType.Collection)
    /**
     * Built over listHandle and set as the list delegate in initView.
     */
    private val listAdapter = DeliveryCollectionListBinder(listHandle)

    companion object Factory{
        // The callback is stored before the fragment is shown, so the first statistics result
        // already reaches it.
        fun create(onStatisticCount: (waitCount: String, alreadyCount: String) -> Unit): WaitCollectionTaskFragment {
            return WaitCollectionTaskFragment().apply {
                statisticCallback = onStatisticCount
            }
        }
    }

}
