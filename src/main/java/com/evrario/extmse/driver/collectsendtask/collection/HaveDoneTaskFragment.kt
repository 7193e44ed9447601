/*
 * Shows completed collection tasks for a chosen date range and reports waiting and done counts to
 * whoever created it. onViewCreated draws the date label and wires the
 * DeliveryCollectionListHandle callbacks to the recycler view, whose delegate is the binder built
 * on the same handle. Becoming visible or pulling to refresh calls loadData, which shows a loading
 * dialog and asks the handle for tasks between startDate and endDate. The handle answers through
 * statisticCallback or emptyCallback, both of which dismiss the dialog and redraw the list.
 * Tapping the date label opens HistoryDateSelectActivity, and its result replaces the range and
 * reloads.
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
import com.evrario.extmse.driver.collectsendtask.preview.DeliveryPreviewFragment
import com.evrario.extmse.driver.home.view.PhoneCallDialog
import com.evrario.extmse.driver.print.order.PrintOrderFragment
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_have_done_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

class HaveDoneTaskFragment : BaseFragment() {
    companion object Factory {
        /**
         * Only this factory sets statisticCallback; an instance built any other way does not
         * forward counts.
         */
        fun createInstance(onStatisticCount:(waitingCount:String, haveDoneCount:String) -> Unit): HaveDoneTaskFragment {
            return HaveDoneTaskFragment().apply {
                this.statisticCallback = onStatisticCount
            }
        }
    }

    /**
     * Both ends start as today's date in yyyyMMdd form, so the first load covers a single day.
     */
    private var startDate: String  = formatNow("yyyyMMdd")
    private var endDate: String  = startDate
    private var statisticCallback: ((waitingCount:String, haveDoneCount:String) -> Unit)? = null
    private val listHandle: DeliveryCollectionListHandle = DeliveryCollectionListHandle(TaskListType.HaveDone, TaskType.Collection)
    private val adapter: DeliveryCollectionListBinder = DeliveryCollectionListBinder(listHandle)
    private var dataLoaded = false
    /**
     * Set when a new range is picked and cleared in statisticCallback, which then marks dataLoaded
     * true.
     */
    private var refreshPending = false

    private fun initRecyclerView() {
        haveDoneTaskRv.emptyLayoutId = (R.layout.item_collection_empty)
        haveDoneTaskRv.refreshListener = (object : RefreshListener {
            override fun onLoadMore(recyclerView: NXRecyclerView) {}

            override fun onRefresh(recyclerView: NXRecyclerView) {
                // The spinner stops at once because loadData shows its own loading dialog.
                haveDoneTaskRv.finishRefresh()
                loadData()
            }
        })
        haveDoneTaskRv.setDelegate(adapter)

        // The preview opens through the parent fragment; if the parent is not a BaseFragment
        // nothing opens, but the stat is still logged. A null item gives an empty task id.
        listHandle.itemClickCallback = {
            (parentFragment as? BaseFragment)?.start(
                DeliveryPreviewFragment.newInstance(it?.taskId ?: "", isCancelMode = false),
            )
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.detailbt click 已收件任务卡片点击（包含签回单）")

        }
        listHandle.printCallback = {
            (parentFragment as? BaseFragment)?.start(
                PrintOrderFragment.newInstance(taskId = it?.taskId)
            )
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.printbt click 已收件列表打印按钮点击")

        }
        listHandle.contactCallback = {
            PhoneCallDialog(mActivity, it?.endStation?.contactPhone ?: "").showDialog()
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.callbt click 已收件列表联系按钮点击")

        }
        // Runs after a load that returned counts. Missing counts are passed on as empty strings.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
            statisticCallback?.invoke(it?.waitingTask ?: "", it?.alreadyTask ?: "")
            // A reload after a new date range was picked has finished
            if(refreshPending){
                refreshPending = false
                dataLoaded = true
            }
        }
        // An empty result forwards no counts and leaves refreshPending as it was.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
        }
        listHandle.refreshCallback = {
            haveDoneTaskRv.notifyDataSetChanged()
        }
    }

    /**
     * Every call shows the loading dialog, which only statisticCallback or emptyCallback dismiss.
     */
    private fun loadData(){
        showLoadingDialog()
        listHandle.loadList(this, startDate, endDate)
    }

    /**
     * Slices the eight-character yyyyMMdd values at positions 0-4, 4-6 and 6-8 to show yyyy-MM-dd.
     * One date is shown when both ends match, otherwise "start ~ end".
     */
    private fun updateDateLabel() {
        if (startDate == endDate) {
            logDateTv.text = "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)}"
        } else {
            logDateTv.text =
                "${startDate.subSequence(0, 4)}-${startDate.subSequence(4, 6)}-${startDate.subSequence(6, 8)}" +
                        " ~ " +
                        "${endDate.subSequence(0, 4)}-${endDate.subSequence(4, 6)}-${endDate.subSequence(6, 8)}"
        }
    }

    private fun initAction() {
        logDateLl.setOnClickListener {
            StatLogger.logStat(context!!, "cllcttaskpg.cllcted.timebt click 已收件列表时间筛选按钮点击")
            // Passes the current range and the same request code, 5, that onActivityResult checks.
            HistoryDateSelectActivity.start(mActivity, 5, "yyyyMMdd", startDate, endDate)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun initView(){
        updateDateLabel()
        initRecyclerView()
    }

    /**
     * Lets the host track whether this list has loaded.
     */
    fun setDataLoaded(loaded: Boolean) { dataLoaded = loaded }

    fun isDataLoaded() = dataLoaded

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Date range returned by HistoryDateSelectActivity
        if (requestCode == 5 && resultCode == 20000) {
            val sf = SimpleDateFormat("yyyyMMdd")
            // The Date extras are formatted back to yyyyMMdd so that updateDateLabel and loadList
            // get the same form as the defaults. A null intent throws here.
            startDate = sf.format(data!!.getSerializableExtra("START_DATE") as Date)
            endDate = sf.format(data.getSerializableExtra("END_DATE") as Date)
            updateDateLabel()
            // Set before loadData so that the callback for this reload sees it.
            refreshPending = true
            loadData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_have_done_task_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The list reloads each time this fragment becomes visible, not only the first time.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        StatLogger.logStat(context!!, "cllcttaskpg.ellctedlist show 已收件列表曝光")
        loadData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view references used here only resolve once the view exists, which is why
        // setup runs here and not in onCreateView.
        initView()
        initAction()
    }

}
