/*
 * Hosts a delivery task page with three tabs (waiting, finished, exception), each backed by a
 * child list fragment loaded once into one container and swapped by show/hide. Each child reports
 * counts through a callback, and the host writes them into the tab labels. The waiting tab also
 * opens and closes a status filter panel. The chosen filter lives in the companion object, and the
 * waiting list reloads when it changes. The top bar opens a popup menu, a search page or goes
 * back. Activity results are passed to whichever of the finished or exception tabs is active.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.list

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.collectsendtask.TaskFilterType
import com.evrario.extmse.driver.collectsendtask.delivery.batch.PositionBatchUploadFragment
import com.evrario.extmse.driver.collectsendtask.gaintask.CollectDeliveryGainTaskFragment
import com.evrario.extmse.driver.collectsendtask.searchtask.CollectSendSearchTaskFragment
import com.evrario.extmse.driver.collectsendtask.view.RightMenuPopup
import com.evrario.extmse.driver.util.StatLogger
import kotlinx.android.synthetic.main.fragment_delivery_cases.*

class DeliveryControlFragment : BaseFragment() {

    private lateinit var rightMenuPopupWindow: RightMenuPopup

    // Runs when the waiting list delivers data. It relabels the other two tabs too, except when
    // their own fragment has a refresh pending, so their fresher counts are not overwritten. A
    // null result shows "(0)"; a null waiting count shows the bare label.
    private val waitTaskFragment = WaitDeliveryTaskListFragment.create {
        updateWaitTabText(task = it?.waitingTask)
        if (!haveTaskFragment.refreshPending) {
            deliveryFinishTv.text = "${getString(R.string.delivery_finish)}(${it?.alreadyTask ?: "0"})"
        }
        if (!exceptionTaskFragment.pendingRefresh) {
            deliveryExceptionTv.text = "${getString(R.string.delivery_exception)}(${it?.errorTask ?: "0"})"
        }
    }

    // Like the waiting callback, but it always updates only its own tab and the waiting tab.
    private val haveTaskFragment = HaveDeliveryTaskListFragment.newInstance {
        updateWaitTabText(task = it?.waitingTask)
        deliveryFinishTv.text = "${getString(R.string.delivery_finish)}(${it?.alreadyTask ?: "0"})"
    }

    private val exceptionTaskFragment = ExceptionDeliveryTaskListFragment.newInstance {
        updateWaitTabText(task = it?.waitingTask)
        deliveryExceptionTv.text = "${getString(R.string.delivery_exception)}(${it?.errorTask ?: "0"})"
    }

    // Read by onActivityResult to route results. The starting value matches the waiting tab, which
    // gets no results.
    private var currentFragmentTag = "waitDeliveryFragment"

    // Holds "left", "mid" or "right" for the last clicked tab. It lets a repeat click on the
    // waiting tab toggle the filter panel.
    private var lastTabTag = "left"

    companion object {
        /**
         * Shared by every instance for the life of the process, so a filter chosen earlier is
         * reapplied by initView when the page is rebuilt.
         */
        var currentFilterType = TaskFilterType.All
        fun newInstance() = DeliveryControlFragment()
    }

    // Picks the label from the filter type and returns without change for any other type. For
    // Receipt with task "3" the text is the receipt label followed by "(3)". With null or "" it is
    // the label alone.
    private fun updateWaitTabText(task: String? = null) {
        val resId = when (currentFilterType) {
            TaskFilterType.All      -> R.string.wait_distribute_cases
            TaskFilterType.Receipt  -> R.string.print_waybill_order_receipt
            TaskFilterType.NoReceipt-> R.string.no_receipt_cases
            else                    -> return
        }
        deliveryWaitTv.text =
            if (task.isNullOrEmpty()) getString(resId)
            else "${getString(resId)}($task)"
    }

    private fun highlightTab(tv: TextView, line: View) {
        tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tv.setTextColor(getColor2(R.color.white))
        line.visibility = View.VISIBLE
    }

    private fun resetTab(tv: TextView, line: View) {
        tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tv.setTextColor(getColor2(R.color.color_bbbbbb))
        line.visibility = View.GONE
    }

    // The panel's visibility and the waiting tab's selected state always change together.
    private fun updateFilterVisibility(visible: Boolean) {
        taskStatusFiltersView.visibility = if (visible) View.VISIBLE else View.GONE
        deliveryWaitTv.isSelected = visible
    }

    // Both menu actions open a new page and close the filter panel, so it is not left open
    // underneath.
    private fun initRightMenuPopupWindow() {
        rightMenuPopupWindow = RightMenuPopup(context!!)
        rightMenuPopupWindow.callbacks = (
            RightMenuPopup.ViewModel(
                onRequstTaskClickCallback = {
                    StatLogger.logStat(context!!, "dlvtaskpg.getdlvtaskbt click 派件任务页，获取派件任务页按钮点击（右上角+号）")
                    val getCaseFragment =
                        CollectDeliveryGainTaskFragment.newInstance(CollectDeliveryGainTaskFragment.TaskType.DELIVERY)
                    start(getCaseFragment)
                    updateFilterVisibility(false)
                    it.dismiss()
                },
                onBatchUploadPositionClickCallback = { popupWindow ->
                    popupWindow.dismiss()
                    StatLogger.logStat(context!!, "dlvtaskpg.getdlvtaskbt click 派件任务页，获取派件任务页按钮点击（右上角+号）")
                    start(PositionBatchUploadFragment.newInstance())
                    updateFilterVisibility(false)
                }
            )
        )
    }

    private fun initView() {
        // Called without a count, so the label shows no number until a child callback arrives.
        updateWaitTabText()
        taskStatusFiltersView.selectFilterType(currentFilterType)
        backIv.setOnClickListener { pop() }

        deliveryWaitTv.setOnClickListener {
            highlightTab(deliveryWaitTv, deliveryWaitLineView)
            resetTab(deliveryFinishTv, deliveryFinishLineView)
            resetTab(deliveryExceptionTv, deliveryExceptionLineView)
            showHideFragment(waitTaskFragment)
            currentFragmentTag = "waitDeliveryFragment"

            // Tracing the cases: on the waiting tab with the panel hidden, the panel opens. On the
            // waiting tab with it open, the panel closes. Coming from another tab, the tab just
            // switches and the panel stays closed.
            if (lastTabTag == "left" && taskStatusFiltersView.visibility == View.GONE) {
                updateFilterVisibility(true)
            } else {
                updateFilterVisibility(false)
            }
            lastTabTag = "left"
        }

        deliveryFinishTv.setOnClickListener {
            resetTab(deliveryWaitTv, deliveryWaitLineView)
            highlightTab(deliveryFinishTv, deliveryFinishLineView)
            resetTab(deliveryExceptionTv, deliveryExceptionLineView)
            showHideFragment(haveTaskFragment)
            currentFragmentTag = "haveDeliveryFragment"

            updateFilterVisibility(false)
            lastTabTag = "mid"
            context?.let { StatLogger.logStat(it, "dlvtaskpg.alrdlvbt click 派件页面，已派件按钮点击") }
        }

        deliveryExceptionTv.setOnClickListener {
            resetTab(deliveryWaitTv, deliveryWaitLineView)
            resetTab(deliveryFinishTv, deliveryFinishLineView)
            highlightTab(deliveryExceptionTv, deliveryExceptionLineView)
            showHideFragment(exceptionTaskFragment)
            currentFragmentTag = "exceptionDeliveryFragment"

            updateFilterVisibility(false)
            lastTabTag = "right"
            context?.let { StatLogger.logStat(it, "dlvtaskpg.dlvexpbt click 派件页面，派件异常按钮点击") }
        }

        // rightMenuPopupWindow is assigned in initRightMenuPopupWindow, which onViewCreated runs
        // right after this method, before any click can be handled.
        getTaskImgView.setOnClickListener { rightMenuPopupWindow.showAsDropDown(it!!) }
        searchTaskImgView.setOnClickListener {
            start(CollectSendSearchTaskFragment.newInstance(CollectSendSearchTaskFragment.SearchTaskType.Send))
            updateFilterVisibility(false)
        }

        // A null choice falls back to All. After logging, the panel closes, the waiting list
        // reloads for the new filter and the label is reset until new counts arrive.
        taskStatusFiltersView.onStatusChosenListener = {
            currentFilterType = it ?: TaskFilterType.All
            when (currentFilterType) {
                TaskFilterType.All      -> StatLogger.logStat(context!!, "dlvtaskpg.allbt click 派件任务页，全部待派件按钮点击")
                TaskFilterType.Receipt  -> StatLogger.logStat(context!!, "dlvtaskpg.receiptbt click 派件列表页，待派件-签回单按钮点击")
                TaskFilterType.NoReceipt-> StatLogger.logStat(context!!, "dlvtaskpg.noreceiptbt click 派件列表页，待派件-非签回单按钮点击")
                else -> Unit
            }
            updateFilterVisibility(false)
            waitTaskFragment.refreshList()
            updateWaitTabText()
        }
    }

    // The synthetic view references used throughout resolve against this layout.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_delivery_cases, container, false)

    // A result arriving while the waiting tab is active is dropped.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (currentFragmentTag) {
            "haveDeliveryFragment" -> haveTaskFragment.onActivityResult(requestCode, resultCode, data)
            "exceptionDeliveryFragment" -> exceptionTaskFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Logs an exposure each time the page becomes visible, not only on creation.
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "dlvtaskpg show 派件任务列表曝光")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three children are added up front, with index 0 (waiting) shown and the others
        // hidden. This must run before initView, whose tab clicks call showHideFragment on these
        // instances.
        loadMultipleRootFragment(R.id.containerFl, 0,
            waitTaskFragment, haveTaskFragment, exceptionTaskFragment)
        initView()
        initRightMenuPopupWindow()
    }

}
