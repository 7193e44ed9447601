/*
 * Shows the list of abnormal delivery tasks for a chosen date range and routes taps on the list to
 * other screens. A DeliveryCollectionListHandle loads the list and reports back through callbacks
 * set in initView, while DeliveryCollectionListBinder renders it in the recycler view. A load
 * starts each time the fragment becomes visible, on pull-to-refresh, or when a new range is
 * picked, and loadTaskList shows a loading dialog that the statistic or empty callback dismisses.
 * Dates are kept as yyyyMMdd strings, both default to today, and are edited through
 * HistoryDateSelectActivity under request code 8.
 */
package com.evrario.extmse.driver.collectsendtask.delivered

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
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.model.deliveryandcollect.StatisticCountModel
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_delivery_exception_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

class DeliveryExceptionListFragment : BaseFragment() {

    /**
     * Set when a new range comes back from the picker; the next statistic callback clears it and
     * raises shouldRefresh.
     */
    private var dateChanged = false

    /**
     * Filled only through create, so a fragment built any other way never forwards counts.
     */
    private var statisticCountCallback: ((StatisticCountModel?) -> Unit)? = null

    companion object {
        fun create(statisticCountCallBack: (model: StatisticCountModel?) -> Unit): DeliveryExceptionListFragment {
            return DeliveryExceptionListFragment().apply {
                statisticCountCallback = statisticCountCallBack
            }
        }
    }

    /**
     * Public flag raised once data for a changed range arrives; nothing in this class reads or
     * clears it.
     */
    var shouldRefresh = false
    /**
     * updateDateLabel slices these strings at fixed positions, so they must stay eight characters
     * in yyyyMMdd form.
     */
    private var startDate = formatNow("yyyyMMdd")
    private var endDate = startDate

    private val listHandle = DeliveryCollectionListHandle(TaskListType.Abnormal, TaskType.Delivery)

    private val adapter = DeliveryCollectionListBinder(listHandle)

    /**
     * The dialog is closed only by statisticCallback or emptyCallback, so a load that triggers
     * neither leaves it showing.
     */
    private fun loadTaskList() {
        showLoadingDialog()
        listHandle.loadList(this, startDate, endDate)
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd; when the two dates differ, " ~ " and the end date in the
     * same form are appended.
     */
    private fun updateDateLabel() {
        logDateTv.text = buildString {

            append(startDate.subSequence(0, 4))
            append('-')
            append(startDate.subSequence(4, 6))
            append('-')

            if (startDate == endDate) {
                append(startDate.subSequence(6, 8))
            } else {
                append(startDate.subSequence(6, 8))
                append(" ~ ")
                append(endDate.subSequence(0, 4))
                append('-')
                append(endDate.subSequence(4, 6))
                append('-')
                append(endDate.subSequence(6, 8))
            }
        }
    }

    private fun initAction() {
        logDateLl.setOnClickListener {
            StatLogger.logStat(
                context!!,
                "dlvtaskpg.abnmlitylist.timebt click 派件异常列表页，时间筛选按钮点击"
            )
            // Request code 8 is matched in onActivityResult, and the current range is passed so
            // the picker opens on it.
            HistoryDateSelectActivity.startForResult(
                mActivity,
                8,
                "yyyyMMdd",
                startDate,
                endDate
            )
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun initView() {
        updateDateLabel()
        deliveryExceptionRv.emptyLayoutId = R.layout.item_delivery_empty
        // Load-more does nothing, so the list is not paged; a refresh reloads the whole range.
        deliveryExceptionRv.refreshListener = (object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
                //不实现
            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                loadTaskList()
            }

        })
        deliveryExceptionRv.setDelegate(adapter)
        // A null item opens the preview with an empty task id; the preview is pushed on the parent
        // fragment only if it is a BaseFragment.
        listHandle.itemClickCallback = {
            StatLogger.logStat(
                context!!,
                "dlvtaskpg.abnmlist.detailbt click 派件异常列表-点击任务卡片"
            )
            val previewFragment = DeliveryPreviewFragment.newInstance(it?.taskId ?: "")
            (parentFragment as? BaseFragment)?.start(previewFragment)
        }
        listHandle.printCallback = {
            (parentFragment as? BaseFragment)?.start(PrintOrderFragment.newInstance(it?.taskId))
        }
        listHandle.contactCallback = {
            PhoneCallDialog(mActivity, it?.endStation?.contactPhone ?: "").showDialog()
        }
        // Ends the loading state, redraws the list and hands the counts to the callback given to
        // create.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            deliveryExceptionRv.finishRefresh()
            deliveryExceptionRv.notifyDataSetChanged()
            statisticCountCallback?.invoke(it)
            if (dateChanged) {
                dateChanged = false
                shouldRefresh = true
            }
        }
        // Same cleanup as statisticCallback, but no counts are forwarded and dateChanged is left
        // as it is.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            deliveryExceptionRv.finishRefresh()
            deliveryExceptionRv.notifyDataSetChanged()
        }
        listHandle.refreshCallback = {
            deliveryExceptionRv.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 20000 applies a new range; any other result keeps the old dates. Both
        // extras are cast to Date before formatting.
        if (requestCode == 8 && resultCode == 20000) {
            startDate =
                SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate =
                SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("END_DATE") as Date)
            updateDateLabel()
            // Set before loading so that the statistic callback for this very load raises
            // shouldRefresh.
            dateChanged = true
            loadTaskList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_exception_task_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads on every visibility, so coming back from the preview or print screen refreshes the
     * list.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        loadTaskList()
        StatLogger.logStat(
            context!!,
            "dlvtaskpg.abnmlitylist show 派件异常列表曝光"
        )
    }

    /**
     * initView runs before any user action can start a load, so the list callbacks are in place
     * when results arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }
}
