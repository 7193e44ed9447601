/*
 * Shows the list of finished delivery tasks for a chosen date range and keeps the header label and
 * list in step with that range. loadData shows a loading dialog and asks the shared listHandle to
 * load startDate..endDate. The handle reports back through the callbacks set in initRecycler,
 * which close the dialog, stop the refresh indicator and redraw the list. A range picked in
 * HistoryDateSelectActivity comes back through onActivityResult, which stores it, relabels the
 * header and reloads. Statistics from each load go to the callback given to newInstance.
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
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.bear.BearPluginFragment
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_have_delivery_task_list.*
import app.toast.ToastFacade
import java.text.SimpleDateFormat
import java.util.Date

class HaveDeliveryTaskListFragment : BaseFragment() {

    /**
     * Set only through newInstance; it receives every statistics result from listHandle, which may
     * be null.
     */
    private var statisticCountCallback: ((StatisticCountModel?) -> Unit)? = null
    /**
     * Held as eight characters in yyyyMMdd form, because updateDateText slices it at offsets 4, 6
     * and 8.
     */
    private var startDate = formatNow("yyyyMMdd")
    /**
     * Starting equal to startDate makes the header show a single day.
     */
    private var endDate = startDate
    /**
     * Marks that the next statistics result comes from a load started by a new date range.
     */
    private var dateChanged = false
    var refreshPending = false

    companion object {
        /**
         * The callback is stored before the fragment is attached, so it is in place before any
         * load can report.
         */
        fun newInstance(statisticCountCallBack: (StatisticCountModel?) -> Unit) = HaveDeliveryTaskListFragment().apply {
            this.statisticCountCallback = statisticCountCallBack
        }
    }

    /**
     * The adapter reads from this same handle, so data that loadList fetches shows up once the
     * callbacks redraw the view.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.HaveDone, TaskType.Delivery)
    private val adapter = DeliveryCollectionListBinder(listHandle)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_have_delivery_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadData()
    }

    /**
     * Reloads with the current range each time the fragment becomes visible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        loadData()
        StatLogger.logStat(context!!, "dlvtaskpg.dlvedlist show 已派件列表曝光")
    }

    private fun initAction() {
        logDateLl.setOnClickListener {
            StatLogger.logStat(context!!, "dlvtaskpg.dlvedlist.timebt click 已派件列表，时间筛选按钮点击")
            // Request code 6 must match the check in onActivityResult, and the current range is
            // passed as the starting selection.
            HistoryDateSelectActivity.start(mActivity, 6, "yyyyMMdd", startDate, endDate)
        }
    }

    private fun initView() {
        updateDateText()
        initRecycler()
    }

    private fun initRecycler() {
        deliveryFinishRv.emptyLayoutId = (R.layout.item_delivery_empty)
        // Pull-to-refresh reloads the same date range and does not reset it.
        deliveryFinishRv.refreshListener = (object : RefreshListener{
            override fun onLoadMore(recyclerView: NXRecyclerView) {

            }

            override fun onRefresh(recyclerView: NXRecyclerView) {
                loadData()
            }
        })
        deliveryFinishRv.setDelegate(adapter)
        // A null item gives an empty task id, and the preview opens only when the parent is a
        // BaseFragment.
        listHandle.itemClickCallback = {
            StatLogger.logStat(context!!, "dlvtaskpg.detailbt click 已派件列表卡片点击")
            val taskId = it?.taskId ?: ""
            val fragment = DeliveryPreviewInfoFragment.newInstance(taskId)
            (parentFragment as? BaseFragment)?.start(fragment)
        }
        // Return waybills only get a toast, while other tasks open the plugin page with their task
        // id.
        listHandle.printCallback = {
            if (it?.isReturnWaybill == true) {
                ToastFacade.showInfo("签回单无法打印温度报告")
            } else {
                (parentFragment as? BaseFragment)?.start(BearPluginFragment.newInstance("reportGeneration", it?.taskId ?: ""))
            }
        }
        // A missing end station or phone gives the dialog an empty number.
        listHandle.contactCallback = {
            val callPhoneDialog = PhoneCallDialog(mActivity, it?.endStation?.contactPhone ?: "")
            callPhoneDialog.showDialog()
        }
        // This callback and emptyCallback are the only ones that close the loading dialog and stop
        // the refresh indicator.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            deliveryFinishRv.finishRefresh()
            deliveryFinishRv.notifyDataSetChanged()
            statisticCountCallback?.invoke(it)
            if (dateChanged) {
                // Clearing dateChanged first means only the first result after a date change sets
                // refreshPending.
                dateChanged = false
                refreshPending = true
            }
        }
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            deliveryFinishRv.finishRefresh()
            deliveryFinishRv.notifyDataSetChanged()
        }
        // This only redraws, so the loading dialog stays until statistics or empty arrive.
        listHandle.refreshCallback = {
            deliveryFinishRv.notifyDataSetChanged()
        }
    }

    private fun loadData() {
        // The dialog stays open until statisticCallback or emptyCallback runs.
        showLoadingDialog()
        listHandle.loadList(this, startDate, endDate)
    }

    private fun updateDateText() {
        // With equal dates the label is one yyyy-MM-dd value, otherwise it is two such values
        // joined by " ~ ".
        if (startDate == endDate) {
            logDateTv.text = "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)}"
        } else {
            logDateTv.text = "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)} ~ ${endDate.subSequence(0, 4)}-${endDate.subSequence(4, 6)}-${endDate.subSequence(6, 8)}"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or result code leaves the range unchanged.
        if (requestCode == 6 && resultCode == 20000) {
            // Both dates are turned back into yyyyMMdd so that loadList and updateDateText get the
            // same format as the initial values.
            startDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("END_DATE") as Date)
            updateDateText()
            // This is set before loadData so the statistics callback of this load sees it.
            dateChanged = true
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
