/*
 * Shows the loaded collection tasks for a date range, which defaults to today as "yyyyMMdd"
 * strings. Tapping the date row opens HistoryDateSelectActivity with request code 7. A result code
 * of 20000 replaces startDate and endDate, updates the label and reloads the list. Loads go
 * through listHandle.loadList, and the handle's callbacks close the loading dialog, stop the
 * refresh indicator and redraw the list. The statistics callback also passes the waiting and
 * loaded counts to the function given to newInstance.
 */
package com.evrario.extmse.driver.collectsendtask.truckload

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
import com.evrario.extmse.driver.usercenter.history.HistoryDateSelectActivity
import com.evrario.extmse.driver.util.formatNow
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RefreshListener
import kotlinx.android.synthetic.main.fragment_have_done_task_list.*
import java.text.SimpleDateFormat
import java.util.Date

//展示已装车列表
class HaveLoadedListFragment : BaseFragment() {
    /**
     * Set to true only when a load started by a date change reports statistics; nothing in this
     * class reads it or resets it.
     */
    var pendingRefresh: Boolean = false // 修改时间范围并重新加载成功后置为 true
    // 修改时间的标志：用来记录是否修改过时间范围
    private var dateChanged: Boolean = false
    /**
     * Assigned only in newInstance, so a fragment built another way never forwards the counts.
     */
    private var statisticCountCallback: ((waitLoad: String, haveLoad: String) -> Unit)? = null

    /**
     * Both bounds must be 8-character "yyyyMMdd" strings, because updateLogDateText slices them at
     * fixed positions.
     */
    private var startDate = formatNow("yyyyMMdd")
    private var endDate = startDate
    private val listHandle = DeliveryCollectionListHandle(TaskListType.HaveLoad, TaskType.Collection)
    private val adapter = DeliveryCollectionListBinder(listHandle)

    /**
     *  注册事件点击
     */
    private fun initAction() {
        logDateLl.setOnClickListener {
            openDateSelect(it)
        }
    }

    private fun initView() {
        updateLogDateText()
        LogTv.text = getString(R.string.truck_loading_log)
        initRecyclerView()
    }

    /**
     *  打开时间选择
     */
    private fun openDateSelect(view: View) {
        // Request code 7 must match the check in onActivityResult, and the current range is passed
        // in as the initial selection.
        HistoryDateSelectActivity.startForResult(mActivity, 7, "yyyyMMdd", startDate, endDate)
    }

    /**
     * 初始化RecyclerView，默认逻辑
     * 并且负责在重新刷新加载的情况下重置数据
     */
    private fun initRecyclerView() {
        haveDoneTaskRv.emptyLayoutId = (R.layout.item_truck_load_empty)
        haveDoneTaskRv.refreshListener = (object : RefreshListener {
            override fun onRefresh(recyclerView: NXRecyclerView) {
                // The pull indicator stops at once, and the loading dialog shown by requestData
                // shows progress instead.
                haveDoneTaskRv.finishRefresh()
                requestData()
            }

            // Load-more does nothing here, so the list changes only through a full reload of the
            // range.
            override fun onLoadMore(recyclerView: NXRecyclerView) {
            }
        })
        haveDoneTaskRv.setDelegate(adapter)
        // Opens the preview in the parent fragment, so nothing happens if the parent is not a
        // BaseFragment; a null item passes an empty taskId.
        listHandle.itemClickCallback = {
            (parentFragment as? BaseFragment)?.start(
                DeliveryPreviewInfoFragment.newInstance(
                    it?.taskId ?: "",
                    isCancel = false
                )
            )
        }
        // The statistics callback consumes dateChanged, so a pull refresh never sets
        // pendingRefresh and a load after a date change sets it once.
        listHandle.statisticCallback = {
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
            statisticCountCallback?.invoke(
                it?.waitingLoadTask.orEmpty(),
                it?.alreadyLoadTask.orEmpty()
            )
            if (dateChanged) {
                dateChanged = false
                pendingRefresh = true
            }
        }
        // An empty result does the same cleanup, but it forwards no counts and leaves dateChanged
        // set until a later load reports statistics.
        listHandle.emptyCallback = {
            dismissLoadingDialog()
            haveDoneTaskRv.finishRefresh()
            haveDoneTaskRv.notifyDataSetChanged()
        }
        // Only redraws, and leaves the loading dialog and refresh state unchanged.
        listHandle.refreshCallback = {
            haveDoneTaskRv.notifyDataSetChanged()
        }
    }

    private fun requestData() {
        // The dialog is closed only by the statistics or empty callback.
        showLoadingDialog()
        listHandle.loadList(this, startDate, endDate)
    }

    private fun updateLogDateText() {
        logDateTv.text =
                StringBuilder().apply {
                    // Characters 0-4, 4-6 and 6-8 give "yyyy-MM-dd"; when the bounds differ, both
                    // dates are joined by " ~ ".
                    if (startDate == endDate) {
                        append(startDate.subSequence(0, 4)).append('-')
                        append(startDate.subSequence(4, 6)).append('-')
                        append(startDate.subSequence(6, 8))
                    } else {
                        append(startDate.subSequence(0, 4)).append('-')
                        append(startDate.subSequence(4, 6)).append('-')
                        append(startDate.subSequence(6, 8))
                        append(" ~ ")
                        append(endDate.subSequence(0, 4)).append('-')
                        append(endDate.subSequence(4, 6)).append('-')
                        append(endDate.subSequence(6, 8))
                    }
                }.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every other request code or result code is ignored.
        when (requestCode == 7 && resultCode == 20000) {
            true -> {
                val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
                // Both extras must be Date objects. After this line data is smart-cast to
                // non-null, which is why the END_DATE read needs no safe call.
                startDate = simpleDateFormat.format(data?.getSerializableExtra("START_DATE") as Date)
                val endSimpleDateFormat = SimpleDateFormat("yyyyMMdd")
                endDate = endSimpleDateFormat.format(data.getSerializableExtra("END_DATE") as Date)
                updateLogDateText()
                // Set before the request so the statistics callback of this load can raise
                // pendingRefresh.
                dateChanged = true
                requestData()
            }
            false -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_have_done_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    /**
     * The first load waits for lazy init, after onViewCreated has wired the list callbacks.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requestData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The only way to attach the counts callback.
         */
        fun newInstance(onStatisticCount: (waitLoad: String, haveLoad: String) -> Unit): HaveLoadedListFragment {
            return HaveLoadedListFragment().apply {
                statisticCountCallback = onStatisticCount
            }
        }
    }
}
