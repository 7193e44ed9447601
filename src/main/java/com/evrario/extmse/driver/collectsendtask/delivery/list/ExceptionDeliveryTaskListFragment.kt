/*
 * Shows a date-filtered list of delivery tasks of the abnormal type and passes their statistic
 * counts to whoever created it. loadData shows a loading dialog and asks
 * DeliveryCollectionListHandle for the list between startDate and endDate. The handle answers
 * through callbacks that end the refresh, redraw the list and forward the counts. A load starts on
 * pull-to-refresh, each time the fragment becomes visible, and after a new date range comes back
 * from HistoryDateSelectActivity.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.list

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
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewInfoFragment
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.model.deliveryandcollect.StatisticCountModel
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_delivery_exception_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

// 派件异常
class ExceptionDeliveryTaskListFragment : BaseFragment() {
    /**
     * Set only by newInstance. When it is null, the counts from a load are dropped.
     */
    private var statisticCountCallback: ((statisticCountModel: StatisticCountModel?) -> Unit)? = null
    /**
     * Raised by statisticCallback after a load triggered by a date change has reported its counts.
     */
    var pendingRefresh = false
    private var dateChanged = false
    /**
     * Defaults to today, and endDate matches it, so the first label shows a single day. Both must
     * stay 8-character yyyyMMdd strings because updateDateLabel slices them by index.
     */
    private var startDate = formatNow("yyyyMMdd")
    private var endDate = startDate

    /**
     * The handle and the adapter share the same list state, so the adapter shows whatever the
     * handle last loaded.
     */
    private val collectionListHandle = DeliveryCollectionListHandle(TaskListType.Abnormal, TaskType.Delivery)
    private val adapter = DeliveryCollectionListBinder(collectionListHandle)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_exception_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    private fun initAction() {
        logDateLl.setOnClickListener {
            onLogDateClick(it)
        }
    }

    private fun onLogDateClick(v: View?) {
        StatLogger.logStat(context!!, "dlvtaskpg.abnmlitylist.timebt click 派件异常列表页，时间筛选按钮点击")
        // The request code 8 must match the one checked in onActivityResult, or the picked range
        // is ignored.
        HistoryDateSelectActivity.startForResult(mActivity, 8, "yyyyMMdd", startDate, endDate)
    }

    private fun initView() {
        updateDateLabel()
        deliveryExceptionRv.emptyLayoutId = (R.layout.item_delivery_empty)
        deliveryExceptionRv.refreshListener = (object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {
                loadData()
            }

            override fun onLoadMore(recyclerView: NXRecyclerView) {

            }
        })
        deliveryExceptionRv.setDelegate(adapter)
        // A missing task gives an empty id. If the parent is not a BaseFragment, the click does
        // nothing.
        collectionListHandle.itemClickCallback = {
            StatLogger.logStat(context!!, "dlvtaskpg.abnmlist.detailbt click 派件异常列表-点击任务卡片")
            val fragment = DeliveryPreviewInfoFragment.newInstance(it?.taskId ?: "")
            (this@ExceptionDeliveryTaskListFragment.parentFragment as? BaseFragment)?.start(fragment)
        }
        collectionListHandle.printCallback = {
            (parentFragment as? BaseFragment)?.start(PrintOrderFragment.newInstance(it?.taskId))
        }
        collectionListHandle.contactCallback = {
            PhoneCallDialog(mActivity, it?.endStation?.contactPhone ?: "").showDialog()
        }

        // Runs when a load reports counts. It clears dateChanged, so only the first reported load
        // after a date pick raises pendingRefresh.
        collectionListHandle.statisticCallback = {
            dismissLoadingDialog()
            deliveryExceptionRv.finishRefresh()
            deliveryExceptionRv.notifyDataSetChanged()
            statisticCountCallback?.invoke(it)
            if (dateChanged) {
                dateChanged = false
                pendingRefresh = true
            }
        }
        // Unlike statisticCallback, this sends no counts to the parent and leaves dateChanged
        // unchanged.
        collectionListHandle.emptyCallback = {
            dismissLoadingDialog()
            deliveryExceptionRv.finishRefresh()
            deliveryExceptionRv.notifyDataSetChanged()
        }
        collectionListHandle.refreshCallback = {
            deliveryExceptionRv.notifyDataSetChanged()
        }
    }

    private fun loadData() {
        showLoadingDialog()
        // The fragment is passed along with the current range, so a new range takes effect only
        // through this call.
        collectionListHandle.loadList(this, startDate, endDate)
    }

    private fun updateDateLabel() {
        // Splits yyyyMMdd into yyyy-MM-dd. A two-day range becomes "yyyy-MM-dd ~ yyyy-MM-dd", and
        // a single day shows only one date.
        logDateTv.text = if (startDate == endDate) {
            "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)}"
        } else {
            "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)} ~ ${endDate.subSequence(0, 4)}-${endDate.subSequence(4, 6)}-${endDate.subSequence(6, 8)}"
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both conditions must hold: a result for another request, or with another result code,
        // leaves the range unchanged.
        if (requestCode == 8 && resultCode == 20000) {
            // The START_DATE and END_DATE extras are cast straight to Date, so both must be
            // present as Date values.
            startDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat("yyyyMMdd").format(data.getSerializableExtra("END_DATE") as Date)
            updateDateLabel()
            // The date change is marked before loadData so that statisticCallback can recognize
            // the load it triggered.
            dateChanged = true
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads on every visibility event, so returning from a preview or print screen refreshes
        // the list.
        loadData()
        StatLogger.logStat(context!!, "dlvtaskpg.abnmlitylist show 派件异常列表曝光")
    }

    companion object Factory {
        /**
         * The callback is stored on the instance rather than in the fragment's arguments.
         */
        fun newInstance(statisticCountCallBack: (statisticCountModel: StatisticCountModel?) -> Unit): ExceptionDeliveryTaskListFragment {
            val fragment = ExceptionDeliveryTaskListFragment()
            fragment.statisticCountCallback = statisticCountCallBack
            return fragment
        }
    }
}
