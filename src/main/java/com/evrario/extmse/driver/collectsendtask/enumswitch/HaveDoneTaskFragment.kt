/*
 * Shows the completed collection tasks for a date range, loaded through a
 * DeliveryCollectionListHandle and drawn by a DeliveryCollectionListBinder that shares the same
 * handle. A load starts lazily on first display, on pull-to-refresh and after a new range returns
 * from HistoryDateSelectActivity. The handle's callbacks then close the loading dialog, end the
 * refresh and redraw the list. Statistics go to the onStatisticCount callback given at creation,
 * and the range is kept as two yyyyMMdd strings that both start at today.
 */
package com.evrario.extmse.driver.collectsendtask.enumswitch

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
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_have_done_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

class HaveDoneTaskFragment : BaseFragment() {

    /**
     * Set only by newInstance; if it stays null, the ?.invoke in statisticCallback drops the
     * statistics.
     */
    private var onStatisticCount: ((waitCollected: String, alreadyCollected: String) -> Unit)? = null
    private var startDate: String = formatNow("yyyyMMdd")
    /**
     * Equal start and end mean a single-day range, which updateDateText shows as one date.
     */
    private var endDate: String = startDate
    /**
     * Starts false and is set true only in statisticCallback, after a load started by
     * onActivityResult.
     */
    var dataLoaded: Boolean = false
    /**
     * Raised by onActivityResult so that the next statistics callback sets dataLoaded; an empty
     * result leaves it raised.
     */
    private var needReload: Boolean = false

    private val listHandle = DeliveryCollectionListHandle(TaskListType.HaveLoad, TaskType.Collection)
    /**
     * The binder shares listHandle, so whatever the handle loads is what the recycler view draws.
     */
    private val adapter = DeliveryCollectionListBinder(listHandle)

    companion object {
        fun newInstance(onStatisticCount: (waitCollected: String, alreadyCollected: String) -> Unit): HaveDoneTaskFragment {
            val fragment = HaveDoneTaskFragment()
            fragment.onStatisticCount = onStatisticCount
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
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
     * The first load is started in this lazy hook rather than in onViewCreated.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadData()
    }

    private fun initRecyclerView() {
        haveDoneTaskRv.emptyLayoutId = R.layout.item_truck_load_empty
        haveDoneTaskRv.refreshListener = (object : RefreshListener{
            override fun onRefresh(recyclerView: NXRecyclerView) {
                // The refresh indicator ends at once, and the loading dialog shown by loadData
                // covers the wait instead.
                haveDoneTaskRv.finishRefresh()
                loadData()
            }

            override fun onLoadMore(recyclerView: NXRecyclerView) {

            }

        })
        haveDoneTaskRv.setDelegate(adapter)
        // A null model or taskId opens the preview with an empty id, and a parent that is not a
        // BaseFragment makes the click do nothing.
        listHandle.itemClickCallback = { model ->
            (parentFragment as? BaseFragment)?.start(
                DeliveryPreviewFragment.newInstance(model?.taskId ?: "",
                    null,
                    false
                )
            )
        }
        // Null statistics are passed on as empty strings.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
            onStatisticCount?.invoke(it?.waitingLoadTask ?: "", it?.alreadyLoadTask ?: "")
            // a reload after a date change marks the data as loaded
            if (needReload) {
                needReload = false
                dataLoaded = true
            }
        }
        // No statistics are sent here, so the onStatisticCount receiver keeps whatever counts it
        // last had.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
        }
        listHandle.refreshCallback = {
            haveDoneTaskRv.notifyDataSetChanged()
        }
    }

    private fun loadData() {
        showLoadingDialog()
        // The dialog is dismissed by the handle's statistic or empty callback, not by this method.
        listHandle.loadList(this, startDate, endDate)
    }

    private fun initAction() {
        logDateLl.setOnClickListener {
            // Request code 7 must match the check in onActivityResult, and the current range is
            // passed in as the picker's starting values.
            HistoryDateSelectActivity.startForResult(mActivity,
                7,
                "yyyyMMdd",
                startDate,
                endDate)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun initView() {
        updateDateText()
        LogTv.text = this.getString(R.string.truck_loading_log)
        initRecyclerView()
    }

    private fun updateDateText() {
        // Both branches of the first two ifs take the same slices, so only the day part differs:
        // 11112233 for both gives "1111-22-33", while start 11112233 and end 11112244 give
        // "1111-22-33 ~ 1111-22-44". Each string needs at least eight characters.
        logDateTv.text =
            ("${(if (startDate == endDate) startDate.subSequence(0,
                4
            ) else startDate.subSequence(0, 4))}-" +
                    "${(if (startDate == endDate) startDate.subSequence(4,
                        6
                    ) else startDate.subSequence(4, 6))}-" +
                    (if (startDate == endDate){
                        startDate.subSequence(6, 8)
                    } else {
                        "${startDate.subSequence(6, 8)} ~ ${endDate.subSequence(0, 4)}-" +
                                "${endDate.subSequence(4, 6)}-${endDate.subSequence(6, 8)}"}))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request or result code leaves the range untouched and starts no load.
        if (requestCode == 7 && resultCode == 20000) {
            // Reformatting to yyyyMMdd keeps the strings in the shape that updateDateText slices
            // and loadList receives.
            startDate =
                SimpleDateFormat("yyyyMMdd").format(data?.getSerializableExtra("START_DATE") as Date)
            endDate =
                SimpleDateFormat("yyyyMMdd").format(data.getSerializableExtra("END_DATE") as Date)
            updateDateText()
            // Raised before loadData so that this load's statistics callback sees it.
            needReload = true
            loadData()
        }
    }

}
