/*
 * Shows the driver's delivery tasks that are still to be done, filtered by a date range and a case
 * type, and opens detail, sign-back, print, call and location screens from each row.
 * DeliveryCollectionListHandle does the loading and holds the row callbacks, while
 * DeliveryCollectionListBinder draws its rows in the recycler view. Each reload shows a loading
 * dialog, and the handle's statistic or empty callback then closes it and ends the
 * pull-to-refresh. Dates are kept as "yyyy.MM.dd" text, set to a default range when the view is
 * created, and replaced by the picker's result.
 */
package com.evrario.extmse.driver.collectsendtask.delivered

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
import com.evrario.extmse.driver.collectsendtask.signback.DeliverySignBackFragment
import com.evrario.extmse.driver.collectsendtask.delivery.detail.DeliveryTaskDetailControlFragment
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
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_delivery_wait_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

class DeliveryWaitTaskListFragment : BaseFragment() {
    /**
     * Request code used to match the date picker's result in onActivityResult.
     */
    private val requestCode = 1
    private val dateFormatPattern = "yyyy.MM.dd"
    private var startDate = ""
    private var endDate = ""

    /**
     * Set only through create and called with each statistic model the list handle reports; it
     * stays null if the fragment is built another way.
     */
    private var statisticCountCallback: ((StatisticCountModel?) -> Unit)? = null

    /**
     * Fixed to the WillDo list of Delivery tasks; the binder shares this handle, so data loaded
     * into it is what the rows draw.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.WillDo, TaskType.Delivery)
    private val listAdapter = DeliveryCollectionListBinder(listHandle)

    companion object {
        fun create(statisticCountCallBack: (model: StatisticCountModel?) -> Unit): DeliveryWaitTaskListFragment {
            val fragment = DeliveryWaitTaskListFragment()
            fragment.statisticCountCallback = statisticCountCallBack
            return fragment
        }
    }

    /**
     * Pushes the page onto the parent fragment; if the parent is not a BaseFragment, the safe cast
     * gives null and nothing opens.
     */
    private fun startPrintPage(orderNo: String?) {
        val fragment =
            PrintOrderFragment.newInstance(orderNo)
        (this@DeliveryWaitTaskListFragment.parentFragment as? BaseFragment)?.start(fragment)
    }

    /**
     * The print page opens only from the sign-back fragment's completion lambda, so printing comes
     * after sign-back.
     */
    private fun showPrintConfirmDialog(orderNo: String) {
        val fragment = DeliverySignBackFragment.newInstance(orderNo) {
            startPrintPage(orderNo)
        }
        (this@DeliveryWaitTaskListFragment.parentFragment as? BaseFragment)?.start(fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_wait_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadDefaultDates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads each time the fragment becomes visible again, so tasks changed on other screens show
     * up on return.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        reloadList()
    }

    @SuppressLint("SimpleDateFormat")
    private fun loadDefaultDates() {
        // The range runs from the value formatLastMonth gives up to today, both in the stored
        // "yyyy.MM.dd" form.
        startDate = formatLastMonth(dateFormatPattern)
        endDate = formatNow(dateFormatPattern)
        updateTimeView()
    }

    private fun initView() {
        deliveryWaitRv.emptyLayoutId = R.layout.item_delivery_empty
        deliveryWaitRv.refreshListener = (object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
                // 无翻页
            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                reloadList()
            }
        })
        deliveryWaitRv.setDelegate(listAdapter)

        // A null model or task id opens the detail page with an empty id. When the detail page
        // finishes, it asks for printing only if needToPrint is true, and the list is reloaded
        // either way.
        listHandle.itemClickCallback = { model ->
            val fragment = DeliveryTaskDetailControlFragment.newInstance(model?.taskId ?: "") { needToPrint, signBackWaybillID ->
                if (needToPrint) {
                    showPrintConfirmDialog(signBackWaybillID)
                }
                reloadList()
            }
            (this@DeliveryWaitTaskListFragment.parentFragment as? BaseFragment)?.start(fragment)
        }
        listHandle.printCallback = { model ->
            StatLogger.logStat(context!!, "dlvtaskpg.dlvlist.printbt click 待派件列表打印按钮点击")
            startPrintPage(model?.taskId)
        }
        listHandle.contactCallback = { model ->
            StatLogger.logStat(context!!, "dlvtaskpg.dlvlist.callbt click 待派件列表联系按钮点击")
            PhoneCallDialog(mActivity, model?.endStation?.contactPhone ?: "").showDialog()
        }
        listHandle.uploadCallback = { model ->
            StatLogger.logStat(context!!, "dlvtaskpg.dlvlist.callbt click 待派件列表联系按钮点击")
            ReportLocationActivity.startWithPermission(context!!, model?.waybillId)
        }

        // Ends a load: closes the dialog opened in reloadList, stops the refresh animation,
        // redraws the rows and passes the counts to the owner's callback.
        listHandle.statisticCallback = { model ->
            dismissLoadingDialog()
            deliveryWaitRv.finishRefresh()
            deliveryWaitRv.notifyDataSetChanged()
            statisticCountCallback?.invoke(model)
        }
        // Same cleanup for a load with no rows, but no statistic reaches the owner.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            deliveryWaitRv.finishRefresh()
            deliveryWaitRv.notifyDataSetChanged()
        }
        listHandle.refreshCallback = {
            deliveryWaitRv.notifyDataSetChanged()
        }

        // The picker gets the current range so it can start from it; its answer comes back in
        // onActivityResult.
        dateLl.setOnClickListener {
            HistoryDateSelectActivity.startFromFragment(
                this@DeliveryWaitTaskListFragment,
                requestCode,
                dateFormatPattern,
                startDate,
                endDate
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeView() {
        // Keeps only the text before the first space, so a value with a time part still shows as a
        // date alone.
        val start = startDate.split(" ").firstOrNull() ?: ""
        val end = endDate.split(" ").firstOrNull() ?: ""
        dateTv.apply {
            // A one-day range shows a single date instead of "d ~ d".
            if (start == end) {
                text = start
            } else {
                text = "$start ~ $end"
            }
        }
    }

    /**
     * The filter type is read from DeliveryCasesFragment at call time, so a changed filter applies
     * on the next reload. Dots are stripped before loading, so "yyyy.MM.dd" becomes "yyyyMMdd".
     */
    fun reloadList() {
        showLoadingDialog()
        val deliveryCaseType =
            DeliveryCasesFragment.filterType
        listHandle.loadList(this, startDate.replace(".", ""), endDate.replace(".", ""), deliveryCaseType)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with code 20000 for this request updates the range; any other result keeps
        // the current dates.
        if (requestCode == this.requestCode && resultCode == 20000) {
            startDate = SimpleDateFormat(dateFormatPattern).format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat(dateFormatPattern).format(data.getSerializableExtra("END_DATE") as Date)
            updateTimeView()
            reloadList()
        }
    }
}
