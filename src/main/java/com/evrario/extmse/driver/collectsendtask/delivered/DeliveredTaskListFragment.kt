/*
 * Shows the driver's finished delivery tasks for a chosen date range, which starts as today. The
 * list is loaded through `listHandle` on lazy init, on every `onSupportVisible`, on
 * pull-to-refresh and after a new range comes back from `HistoryDateSelectActivity`. The handle's
 * callbacks close the loading dialog, stop the refresh spinner, redraw the recycler and pass the
 * statistics on to the callback given to `create`. The range is kept as two `yyyyMMdd` strings and
 * shown as `yyyy-MM-dd`.
 */
package com.evrario.extmse.driver.collectsendtask.delivered

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.collectsendtask.TaskListType
import com.evrario.extmse.driver.collectsendtask.TaskType
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListBinder
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendTaskModel
import com.evrario.extmse.driver.model.deliveryandcollect.StatisticCountModel
import com.evrario.extmse.driver.bear.BearPluginFragment
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.text.SimpleDateFormat
import java.util.Date

class DeliveredTaskListFragment : BaseFragment() {

    companion object Factory {
        /**
         * The callback is kept in a plain field rather than in the arguments bundle, and a
         * fragment without one just skips forwarding because the call below is null-safe.
         */
        fun create(
            statisticCountCallBack: ((StatisticCountModel?) -> Unit)
        ): DeliveredTaskListFragment {
            return DeliveredTaskListFragment().apply {
                this.statisticCallback = statisticCountCallBack
            }
        }
    }

    private var statisticCallback: ((StatisticCountModel?) -> Unit)? = null

    /**
     * Set to true once a load started by a new date range has delivered statistics; nothing in
     * this class reads it or clears it.
     */
    var isReloadPending = false

    /**
     * Raised before a reload for a newly picked range, so the next statistics callback knows it
     * belongs to that reload.
     */
    private var dateChanged = false

    /**
     * Both ends start equal, so the first label shows a single day.
     */
    private var startDate: String = formatNow("yyyyMMdd")
    private var endDate: String = startDate

    /**
     * The binder wraps this same handle, so the recycler draws whatever data the handle loads.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.HaveDone, TaskType.Delivery)

    private val adapter = DeliveryCollectionListBinder(listHandle)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_have_delivery_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadList()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads on every call, in addition to the load from `onLazyInitView`.
        loadList()
        StatLogger.logStat(context!!, "dlvtaskpg.dlvedlist show 已派件列表曝光")
    }

    private fun initView() {
        updateDateLabel()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).emptyLayoutId = R.layout.item_delivery_empty
        requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).refreshListener = (object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                loadList()
            }
        })

        requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).setDelegate(adapter)

        // A null model opens the preview with an empty task id, and nothing opens unless the
        // parent is a `BaseFragment`.
        listHandle.itemClickCallback = { model: CollectSendTaskModel? ->
            StatLogger.logStat(context!!, "dlvtaskpg.detailbt click 已派件列表卡片点击")
            val fragment = DeliveryPreviewFragment.newInstance(model?.taskId ?: "")
            (parentFragment as? BaseFragment)?.start(fragment)
        }

        // Return waybills only get a warning toast, while any other task opens the report plugin
        // for its task id.
        listHandle.temperatureCallback = { model: CollectSendTaskModel? ->
            if (model != null && model.isReturnWaybill) {
                ToastFacade.showWarning("签回单无法打印温度报告")
            } else {
                (parentFragment as? BaseFragment)?.start(BearPluginFragment.newInstance(
                    "reportGeneration", model?.taskId ?: ""))
            }
        }

        listHandle.contactCallback = { model: CollectSendTaskModel? ->
            PhoneCallDialog(mActivity, model?.endStation?.contactPhone ?: "").showDialog()
        }

        // Runs when a load ends with statistics: it clears the dialog and spinner, redraws, and
        // then forwards the model. If the load came from a date change, the flag moves to
        // `isReloadPending`.
        listHandle.statisticCallback = { model ->
            dismissLoadingDialog()
            requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).finishRefresh()
            requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).notifyDataSetChanged()
            statisticCallback?.invoke(model)
            if (dateChanged) {
                dateChanged = false
                isReloadPending = true
            }
        }

        // Does the same UI cleanup but forwards no statistics and leaves `dateChanged` as it is,
        // so the flag carries over to the next load that reports statistics.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).finishRefresh()
            requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).notifyDataSetChanged()
        }

        // Only redraws, so it does not close a loading dialog that is still open.
        listHandle.refreshCallback = {
            requireView().findViewById<NXRecyclerView>(ViewIds.deliveryFinishRv).notifyDataSetChanged()
        }
    }

    private fun loadList() {
        // The dialog opened here is closed only by the statistic or empty callback.
        showLoadingDialog()
        listHandle.loadList(this, startDate, endDate)
    }

    private fun updateDateLabel() {
        // Each `yyyyMMdd` string is cut at indices 4 and 6 into `yyyy-MM-dd`, and a range with
        // different ends joins both halves with " ~ ". Both strings must be at least 8 characters
        // long.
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
        requireView().findViewById<LinearLayout>(ViewIds.logDateLl).setOnClickListener { view ->
            StatLogger.logStat(context!!, "dlvtaskpg.dlvedlist.timebt click 已派件列表，时间筛选按钮点击")
            // Request code 6 must match the check in `onActivityResult`, and the current range is
            // passed along for the picker to start from.
            HistoryDateSelectActivity.start(mActivity, 6, "yyyyMMdd", startDate, endDate)
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other code or result leaves the range and the list unchanged.
        if (requestCode == 6 && resultCode == 20000) {
            startDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            // `data` is smart-cast to non-null here, because the cast on the line above would
            // already have thrown if it were null.
            endDate = SimpleDateFormat("yyyyMMdd").format(data.getSerializableExtra("END_DATE") as Date)
            updateDateLabel()
            // This is set before `loadList` so that this load's statistics callback raises
            // `isReloadPending`.
            dateChanged = true
            loadList()
        }
    }

}
