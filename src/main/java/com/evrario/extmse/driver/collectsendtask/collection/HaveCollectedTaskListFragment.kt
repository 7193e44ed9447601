/*
 * Shows the tasks already collected in a chosen date range, starting with today, and reports the
 * waiting and collected counts to its host. A DeliveryCollectionListHandle loads the data, and a
 * binder built on that same handle renders it. The handle's callbacks are wired here to detail
 * navigation, printing, phone calls and UI cleanup. The range is kept as two yyyyMMdd strings,
 * which both loadData and the date label read. A reload runs each time the fragment becomes
 * visible, on pull-to-refresh, and after a new range is picked.
 */
package com.evrario.extmse.driver.collectsendtask.collection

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
import kotlinx.android.synthetic.main.fragment_have_done_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 已收列表页面
 */
class HaveCollectedTaskListFragment : BaseFragment() {

    /**
     * Set only by newInstance. It receives the waiting and collected counts as strings, with an
     * empty string for a null model or field.
     */
    private var statisticCountCallback: ((String, String) -> Unit)? = null

    /**
     * Public flag. It is set true once a load started by a new date range reports its statistics,
     * and nothing in this class clears it.
     */
    var refreshPending = false
    private var dateChanged = false

    /**
     * Both ends start as the current day in the eight-character yyyyMMdd form, so the first load
     * covers a single day.
     */
    private var startDate: String = formatNow("yyyyMMdd")
    private var endDate: String = startDate

    /**
     * The binder shares this handle, so the rows it renders and their button clicks reach the
     * callbacks assigned in initHaveDoneRecycler.
     */
    private val listHandle = DeliveryCollectionListHandle(TaskListType.HaveDone, TaskType.Collection)
    private val listAdapter = DeliveryCollectionListBinder(listHandle)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_have_done_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reloads on every show, which also serves as the first load.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "cllcttaskpg.ellctedlist show 已收件列表曝光")
        loadData()
    }

    private fun initAction() {
        logDateLl.setOnClickListener {
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.timebt click 已收件列表时间筛选按钮点击")
            // Request code 5 must match the check in onActivityResult. The current range is passed
            // as the picker's starting selection.
            HistoryDateSelectActivity.startForResult(mActivity, 5, "yyyyMMdd", startDate, endDate)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 20000 with request 5 changes the range. Any other result keeps the old
        // dates.
        if (requestCode == 5 && resultCode == 20000) {
            // The Date extras are turned back into yyyyMMdd strings so that loading and the label
            // use one format.
            startDate = SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate = SimpleDateFormat("yyyyMMdd").format(data.getSerializableExtra("END_DATE") as Date)
            updateDateText()
            // Set before loadData so that statisticCallback can tell this load came from a new
            // range.
            dateChanged = true
            loadData()
        }
    }

    private fun initView() {
        updateDateText()
        initHaveDoneRecycler()
    }

    private fun initHaveDoneRecycler() {
        haveDoneTaskRv.emptyLayoutId = (R.layout.item_collection_empty)
        haveDoneTaskRv.refreshListener = (object : RefreshListener {
            // Does nothing, because one loadList call brings the whole range.
            override fun onLoadMore(recycler: NXRecyclerView) {
                // no paging
            }

            override fun onRefresh(recycler: NXRecyclerView) {
                // Stops the pull spinner at once, since loadData shows its own loading dialog
                // until a callback dismisses it.
                haveDoneTaskRv.finishRefresh()
                loadData()
            }
        })

        haveDoneTaskRv.setDelegate(listAdapter)

        // Navigation runs through the parent fragment. If the parent is not a BaseFragment,
        // nothing opens. A null model gives an empty task id.
        listHandle.itemClickCallback = { model ->
            (parentFragment as? BaseFragment)?.start(DeliveryPreviewInfoFragment.newInstance(model?.taskId
                        ?: "", isCancel = false))
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.detailbt click 已收件任务卡片点击（包含签回单）")
        }

        listHandle.printCallback = { model ->
            (parentFragment as? BaseFragment)?.start(PrintOrderFragment.newInstance(model?.taskId))
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.printbt click 已收件列表打印按钮点击")
        }

        listHandle.contactCallback = { model ->
            PhoneCallDialog(mActivity, model?.endStation?.contactPhone ?: "").showDialog()
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.callbt click 已收件列表联系按钮点击")
        }

        // Runs when a load returns statistics. It clears the dialog and spinner, redraws, forwards
        // the counts and turns a pending date change into refreshPending.
        listHandle.statisticCallback = { model: StatisticCountModel? ->
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
            statisticCountCallback?.invoke(model?.waitingTask ?: "", model?.alreadyTask ?: "")

            // a new date range has been loaded
            if (dateChanged) {
                dateChanged = false
                refreshPending = true
            }
        }

        // Runs for a load with no results. It does the same UI cleanup but reports no counts and
        // leaves both flags unchanged.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
        }

        // Only redraws and does not touch the loading dialog.
        listHandle.refreshCallback = {
            haveDoneTaskRv.notifyDataSetChanged()
        }
    }

    /**
     * Each call shows a dialog that only statisticCallback or emptyCallback dismisses.
     */
    private fun loadData() {
        showLoadingDialog()
        listHandle.loadList(this@HaveCollectedTaskListFragment, startDate, endDate)
    }

    private fun updateDateText() {
        // Assumes eight-character yyyyMMdd strings, so yyyyMMdd becomes yyyy-MM-dd. A range joins
        // two of these with " ~ ", and a shorter string makes subSequence throw.
        if (startDate == endDate) {
            logDateTv.text = startDate.subSequence(0, 4).toString() + "-" + startDate.subSequence(4, 6) + "-" + startDate.subSequence(6, 8)
        } else {
            logDateTv.text = startDate.subSequence(0, 4).toString() + "-" + startDate.subSequence(4, 6) + "-" + startDate.subSequence(6, 8) + " ~ " + endDate.subSequence(0, 4) + "-" + endDate.subSequence(4, 6) + "-" + endDate.subSequence(6, 8)
        }
    }

    companion object Factory {
        /**
         * This is the only place statisticCountCallback is assigned.
         */
        fun newInstance(onStatisticCount: (String, String) -> Unit): HaveCollectedTaskListFragment {
            val fragment = HaveCollectedTaskListFragment()
            fragment.statisticCountCallback = onStatisticCount
            return fragment
        }
    }
}
