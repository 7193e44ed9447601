/*
 * Shows the delivery tasks still waiting to be dispatched within a chosen date range, and sends
 * each row action to another screen or dialog. A DeliveryCollectionListHandle loads the data and
 * reports back through callbacks, while the binder built on that same handle draws the rows in
 * deliveryWaitRv. Each reload starts in refreshList, which shows the loading dialog; the statistic
 * or empty callback closes it again. The dates are kept as yyyy.MM.dd strings and are replaced by
 * the result of the date-picker activity.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListBinder
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
import com.evrario.extmse.driver.collectsendtask.delivery.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.deliveryandcollect.StatisticCountModel
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatLastMonth
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_delivery_wait_task_list.*

import java.text.SimpleDateFormat
import java.util.Date

class WaitDeliveryTaskListFragment : BaseFragment() {
    /**
     * Set only through create. When the fragment is built any other way it stays null, and
     * statistics are then not passed on.
     */
    private var statisticCountCallBack: ((StatisticCountModel?) -> Unit)? = null
    companion object Factory {
        fun create(statisticCountCallBack: ((StatisticCountModel?) -> Unit)): WaitDeliveryTaskListFragment {
            val fragment = WaitDeliveryTaskListFragment()
            fragment.statisticCountCallBack = statisticCountCallBack
            return fragment
        }
    }

    /**
     * Lets onActivityResult recognise the answer from the date picker.
     */
    private val requestCode: Int = 1
    /**
     * The same pattern is used for the default dates, the picker call and the parsing of its
     * result; refreshList strips the dots before loading.
     */
    private val dateFormat: String = "yyyy.MM.dd"
    private var startDate: String = ""
    private var endDate: String = ""
    /**
     * The handle is fixed to the WillDo list of Delivery tasks. The binder shares it, so whatever
     * the handle loads is what the RecyclerView draws after notifyDataSetChanged.
     */
    private val listHandle: DeliveryCollectionListHandle = DeliveryCollectionListHandle(TaskListType.WillDo, TaskType.Delivery)
    private val adapter: DeliveryCollectionListBinder = DeliveryCollectionListBinder(listHandle)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_wait_task_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads every time the fragment becomes visible, so changes made on other screens show up
     * here.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        refreshList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initDates()
    }

    private fun initView() {
        deliveryWaitRv.emptyLayoutId = (R.layout.item_delivery_empty)
        // Only refresh does anything; onLoadMore is empty, so each load brings the whole list at
        // once.
        deliveryWaitRv.refreshListener = (object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                refreshList()
            }
        })
        deliveryWaitRv.setDelegate(adapter)

        // Opens the detail screen with the task id, or an empty string if there is none. When that
        // screen reports taskSign it goes on to sign-back, and it reloads the list either way.
        // Nothing opens if the parent is not a BaseFragment.
        listHandle.itemClickCallback = {
            val fragment = DeliveryTaskDetailControlFragment.newInstance(it?.taskId
                    ?: "") { taskSign: Boolean, waybillID: String ->
                if (taskSign) {
                    startSignBack(waybillID)
                }
                refreshList()
            }
            (parentFragment as? BaseFragment)?.start(fragment)
        }


        listHandle.printCallback = {
            StatLogger.logStat(context!!, "dlvtaskpg.dlvlist.printbt click 待派件列表打印按钮点击")
            startPrintFragment(it?.taskId)
        }
        listHandle.contactCallback = {
            StatLogger.logStat(context!!, "dlvtaskpg.dlvlist.callbt click 待派件列表联系按钮点击")
            val dialog = PhoneCallDialog(mActivity, it?.endStation?.contactPhone ?: "")
            dialog.showDialog()
        }

        listHandle.uploadCallback = {
            StatLogger.logStat(context!!, "dlvtaskpg.dlvlist.callbt click 待派件列表联系按钮点击")
            ReportLocationActivity.startWithPermission(context!!, it?.waybillId)
        }

        // Ends a load that returned data: it closes the dialog opened by refreshList, stops the
        // refresh spinner and redraws, then hands the counts to the host.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            deliveryWaitRv.finishRefresh()
            deliveryWaitRv.notifyDataSetChanged()
            statisticCountCallBack?.let { callBack ->
                callBack(it)
            }
        }
        // Ends a load the same way, but passes no counts on.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            deliveryWaitRv.finishRefresh()
            deliveryWaitRv.notifyDataSetChanged()
        }
        // Redraws the list only; the loading dialog is left as it is.
        listHandle.refreshCallback = {
            deliveryWaitRv.notifyDataSetChanged()
        }
        dateLl.setOnClickListener { onDateClicked(it) }
    }

    @SuppressLint("SimpleDateFormat")
    private fun initDates() {
        // By default the range runs from one month back to today.
        startDate = formatLastMonth(dateFormat)
        endDate = formatNow(dateFormat)
        updateTimeView()
    }

    private fun onDateClicked(v: View) {
        HistoryDateSelectActivity.startFromFragment(this, requestCode, dateFormat, startDate, endDate)
    }

    private fun startPrintFragment(taskId:String?){
        val fragment = PrintOrderFragment.newInstance(taskId)
        (parentFragment as? BaseFragment)?.start(fragment)
    }

    private fun startSignBack(taskId: String) {
        // Once sign-back finishes, the print screen opens for the same id.
        val fragment = DeliverySignBackFragment.newInstance(taskId) { this.startPrintFragment(taskId) }
        (parentFragment as? BaseFragment)?.start(fragment)
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        // If a string carries a time after a space, only the date part before the space is kept.
        val start = startDate.split(" ").firstOrNull() ?: ""
        val end = endDate.split(" ").firstOrNull() ?: ""

        // When start and end are the same, a single date is shown instead of a range.
        if (start == end) {
            dateTv.text = start
        } else {
            dateTv.text = "$start ~ $end"
        }
    }

    fun refreshList() {
        showLoadingDialog()
        // The filter is read from DeliveryControlFragment at call time, so each reload uses the
        // filter currently selected there.
        val filterType = DeliveryControlFragment.currentFilterType
        // Dates are passed without the dots, as yyyyMMdd
        val start = startDate.replace(".", "")
        val end = endDate.replace(".", "")
        listHandle.loadList(this, start, end, filterType)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with this request code and result code 20000 is applied. Its START_DATE
        // and END_DATE extras are read as Date values, formatted back to yyyy.MM.dd, and the label
        // and list are then refreshed.
        if (requestCode == this.requestCode && resultCode == 20000) {
            val format = SimpleDateFormat(dateFormat)
            startDate = format.format(data?.getSerializableExtra("START_DATE") as Date)

            val format1 = SimpleDateFormat(dateFormat)
            endDate = format1.format(data?.getSerializableExtra("END_DATE") as Date)

            updateTimeView()
            refreshList()
        }
    }
}
