/*
 * Shows a swipe-to-refresh list of tasks waiting to be scanned, filtered by a task type passed in
 * through the fragment arguments. Each time the fragment becomes visible, or the user pulls to
 * refresh, loadTasks runs ToScanTaskListTask in the background with the shared chosen type and
 * this fragment's task type. On success the callback posts statistics events, rebuilds the shared
 * items list into view models and refreshes the adapter. The adapter reads that same list and
 * shows a single empty placeholder row whenever it is empty.
 */
package com.evrario.extmse.driver.home.tasklist.scan

import app.extensions.marginBottom
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.marginTop
import app.extensions.sf
import app.extensions.visible
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.tasklist.ToScanTaskListTask
import com.evrario.extmse.driver.paging.showToast
import com.evrario.lib.multithreading.MultiThreadManager
import kotlinx.android.synthetic.main.fragment_to_scan_task_list.*

class ToScanTaskListFragment : BaseFragment() {

    // Backing list that loadTasks refills and the adapter reads; it is cleared and rebuilt on
    // every successful load, so rows never accumulate across refreshes.
    private val items: ArrayList<ToScanTaskView.ViewModel> = ArrayList()
    // Read from the arguments in onViewCreated, so it is null until then; loadTasks sends an empty
    // string when it is null.
    private var taskType: String? = null

    private fun initView() {
        unScannedTaskSwipeLayout.setColorSchemeResources(R.color.app_blue)
        unScannedTaskSwipeLayout.setOnRefreshListener {
            // No loading dialog here, because the swipe layout already shows its own spinner; the
            // callback stops that spinner.
            loadTasks(showLoading = false)
        }

        toScanTaskRv.layoutManager = LinearLayoutManager(toScanTaskRv.context)
        toScanTaskRv.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                if (holder is ViewHolder.ItemViewHolder) {
                    holder.taskView.viewModel = items.get(position)
                    // Only the first row gets a 15 top margin, and every row gets a 15 bottom
                    // margin, so the gap between cards is 15 rather than 30.
                    holder.taskView.sf().marginTop(if (position == 0) 15f else 0f)
                } else if (holder is ViewHolder.EmptyViewHolder) {
                }
            }

            override fun getItemCount(): Int {
                // An empty list still reports one row, so the placeholder has a slot: 0 items
                // gives 1 row, and 3 items give 3 rows.
                return if (items.isEmpty()) 1 else items.size
            }

            override fun getItemViewType(position: Int): Int {
                // View type 0 means the empty placeholder and 1 means a task card; the same
                // numbers are passed to the ViewHolder subclasses and checked in
                // onCreateViewHolder.
                return if (items.isEmpty()) 0 else 1
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return if (viewType == 0) {
                    val emptyView = View.inflate(parent.context, R.layout.view_home_empty, null)
                    // MATCH_PARENT in both directions lets the single placeholder fill the whole
                    // list area.
                    emptyView.layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT
                    )
                    ViewHolder.EmptyViewHolder(emptyView)
                } else {
                    val taskView = ToScanTaskView(parent.context)
                    taskView.layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                    val taskViewWrapper = taskView.sf()
                    taskViewWrapper.marginStart(15f)
                    taskViewWrapper.marginEnd(15f)
                    taskViewWrapper.marginBottom(15f)
                    ViewHolder.ItemViewHolder(taskView)
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_to_scan_task_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads every time the page becomes visible, so switching back to it always fetches
        // fresh data with the blocking loading dialog.
        loadTasks(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before anything calls loadTasks; the key matches the one written in
        // newInstance.
        taskType = arguments?.getString("wait_scan_task_type")
        initView()
    }

    fun loadTasks(showLoading: Boolean) {
        if (showLoading) showLoadingDialog()
        // ToScanTaskFragment.chosenType.value is read when this call is made, so a reload picks up
        // whichever type was chosen last.
        MultiThreadManager.with(this).execute(
            ToScanTaskListTask.Parameters(
                ToScanTaskFragment.chosenType.value,
                taskType ?: ""
            ), ToScanTaskListTask::class.java
        ) {
            // Dismisses the dialog only if this call opened it. The refresh spinner is stopped on
            // every outcome.
            if (showLoading) dismissLoadingDialog()
            unScannedTaskSwipeLayout.isRefreshing = false
            val status = it.toExtStatus()
            if (status is ApiResult.Success) {
                it.response?.data?.statistic?.let { statistic ->
                    EventPoster.postData(
                        408,
                        "",
                        statistic
                    )
                    // Missing counts fall back to 0 before being bundled for event 412, so
                    // receivers always get integers.
                    val chosenStationNum = statistic.chosenStationNum ?: 0
                    val waitScanCount = it.response?.data?.waitScanStatisticCount?.total ?: 0
                    val inTransitCount = it.response?.data?.waitScanStatisticCount?.count ?: 0
                    val args = Bundle()
                    args.putInt("chosen_station_num", chosenStationNum)
                    args.putInt("wait_load_count", waitScanCount)
                    args.putInt("in_transit_count", inTransitCount)
                    EventPoster.postData(
                        412,
                        "",
                        args
                    )
                }
                items.clear()
                // If the response has no list, items stays empty after the clear and the adapter
                // shows the placeholder.
                it.response?.data?.list?.forEach {
                    val orderEffectiveTime = it.sortCount ?: 0
                    val startStation = it.startStation?.stationName ?: ""
                    val startStationAddress = it.startStation?.stationAddress ?: ""
                    val endStation = it.endStation?.stationName ?: ""
                    val endStationAddress = it.endStation?.stationAddress ?: ""
                    val orderCount = it.suborders?.size ?: 0
                    // Counts boxes across all suborders, treating a missing boxList as 0:
                    // suborders with 2 and 3 boxes give orderCount 2 and boxCount 5.
                    val boxCount = it.suborders?.sumBy { it.boxList?.size ?: 0 } ?: 0
                    val orders = it.suborders?.map { order ->
                        ToScanTaskView.ViewModel.Order(
                            order.effectiveOrderCode ?: "",
                            order.eta ?: "",
                            order.boxList?.map { box ->
                                box.showBoxCode ?: ""
                            } ?: emptyList()
                        )
                    } ?: emptyList()
                    items.add(
                        ToScanTaskView.ViewModel(
                            lineID = it.lineId ?: "",
                            distance = TimeUtil.formatDistance(
                                (it.distance?.toLongOrNull() ?: 0)
                            ),
                            stationCount = orderEffectiveTime,
                            startStationName = startStation,
                            startStationAddress = startStationAddress,
                            endStationName = endStation,
                            endStationAddress = endStationAddress,
                            orderCount = orderCount,
                            boxCount = boxCount,
                            orderList = orders,
                            isExpand = false,
                            onExpandClickCallback = {
                                it.viewModel?.let { viewModel ->
                                    viewModel.isExpand = !viewModel.isExpand
                                    // Here it is the callback's argument, not the list item. Its
                                    // model is flipped in place and then written back through
                                    // viewModel.
                                    it.viewModel = viewModel
                                }
                            },
                            onClickPrintBoxCallBack = {},
                            onClickCallback = {
                                it.viewModel?.let {
                                    // Posts the tapped task's lineID under event 409.
                                    EventPoster.postData(409, "", it.lineID)
                                }
                            }
                        )
                    )
                }

                // Redraws the whole list, because the contents were replaced rather than edited
                // item by item.
                toScanTaskRv.adapter?.notifyDataSetChanged()
            } else if (status is ApiResult.Failure) {
                // Prefers the server's errmsg and falls back to the local failed_to_get_data
                // string.
                ToastFacade.showToast(
                    it.response?.errmsg ?: getString(R.string.failed_to_get_data)
                )
            }

        }
    }

    // The sealed pair lets onBindViewHolder branch on the holder kind. The numbers passed up
    // mirror the view types from getItemViewType.
    private sealed class ViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
        companion object

        class ItemViewHolder(val taskView: ToScanTaskView) : ViewHolder(taskView, 1)
        class EmptyViewHolder(view: View) : ViewHolder(view, 0)
    }

    companion object {
        /**
         * Stores the type under the key that onViewCreated reads back, so fragments built any
         * other way have a null taskType.
         */
        fun newInstance(waitScanTaskType: String): ToScanTaskListFragment {
            val fragment = ToScanTaskListFragment()
            val bundle = Bundle()
            bundle.putString("wait_scan_task_type", waitScanTaskType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
