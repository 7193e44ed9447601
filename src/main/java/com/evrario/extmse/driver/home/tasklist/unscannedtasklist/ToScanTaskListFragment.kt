/*
 * Shows a pull-to-refresh list of tasks waiting to be scanned, fetched with a type read from the
 * fragment arguments and the type currently chosen in ToScanTaskFragment. Each time the fragment
 * becomes visible it fetches with a loading dialog, and a swipe fetches without one. A successful
 * response replaces taskItems, which the anonymous adapter reads directly, and a single
 * placeholder row is shown while that list is empty. The same response posts statistics through
 * EventPoster under codes 408 and 412, and clicking a task card posts its line ID under 409.
 * Create it with newInstance so the type argument exists before onViewCreated reads it.
 */
package com.evrario.extmse.driver.home.tasklist.unscannedtasklist

import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.tasklist.scan.ToScanTaskFragment
import com.evrario.extmse.driver.home.tasklist.ToScanTaskListTask
import com.evrario.extmse.driver.model.MotherResultModel
import app.extensions.marginBottom
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.marginTop
import app.extensions.sf
import com.evrario.lib.multithreading.MultiThreadManager
class ToScanTaskListFragment : BaseFragment() {
  /**
   * Stays null until onViewCreated reads the arguments; if it is still null at request time, an
   * empty string is sent instead.
   */
  private var waitScanTaskType: String? = null

  /**
   * Shared by the adapter and the request callback. It changes only on a successful response, so a
   * failed request leaves the previous cards on screen.
   */
  private val taskItems = mutableListOf<ToScanTaskView.ViewModel>()

  // viewType: 1 for a task item, 0 for the empty placeholder
  private sealed class ToScanTaskViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
    class ToScanTaskItemHolder(val toScanTaskView: ToScanTaskView) : ToScanTaskViewHolder(toScanTaskView, 1)
    class EmptyViewHolder(view: View) : ToScanTaskViewHolder(view, 0)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_to_scan_task_list, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onSupportVisible() {
    super.onSupportVisible()
    // Runs on every visibility change, so the list is reloaded each time the fragment is shown,
    // with the blocking dialog.
    requestToScanTaskList(true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    waitScanTaskType = arguments?.getString(WAIT_SCAN_TASK_TYPE)
    initView()
  }

  private fun initView() {
    requireView().findViewById<SwipeRefreshLayout>(ViewIds.unScannedTaskSwipeLayout).setColorSchemeResources(R.color.app_blue)
    // A swipe passes false because the SwipeRefreshLayout spinner already shows progress; the
    // request callback turns that spinner off.
    requireView().findViewById<SwipeRefreshLayout>(ViewIds.unScannedTaskSwipeLayout).setOnRefreshListener {
      requestToScanTaskList(false)
    }
    requireView().findViewById<RecyclerView>(ViewIds.toScanTaskRv).apply {
      layoutManager = LinearLayoutManager(context)
      adapter = object : RecyclerView.Adapter<ToScanTaskViewHolder>() {
        override fun onBindViewHolder(holder: ToScanTaskViewHolder, position: Int) {
          when (holder) {
            is ToScanTaskViewHolder.ToScanTaskItemHolder -> {
              holder.toScanTaskView.viewModel = taskItems[position]
              // Set on every bind, so a recycled card moved away from position 0 loses its top
              // margin. With the 15 bottom margin from onCreateViewHolder, cards end up 15 apart
              // rather than 30.
              holder.toScanTaskView.sf().marginTop(if (0 == position) 15f else 0f)
            }
            is ToScanTaskViewHolder.EmptyViewHolder -> {
            }
          }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToScanTaskViewHolder {
          when (viewType) {
            // Inflated without a parent, so no layout params come from the XML root and they have
            // to be assigned here.
            0 -> return ToScanTaskViewHolder.EmptyViewHolder(View.inflate(parent.context, R.layout.view_home_empty, null).apply {
              // The placeholder fills the list. Task cards below use WRAP_CONTENT
              // for height.
              layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            })
            else -> {
              return ToScanTaskViewHolder.ToScanTaskItemHolder(ToScanTaskView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                sf().apply {
                  marginStart(15f)
                  marginEnd(15f)
                  marginBottom(15f)
                }
              })
            }
          }
        }

        override fun getItemCount(): Int {
          // An empty list still reports one row so the placeholder can show: 0 tasks gives 1 row,
          // and 3 tasks gives 3 rows.
          return if (taskItems.isEmpty()) 1 else taskItems.size
        }

        override fun getItemViewType(position: Int): Int {
          // Depends only on whether the list is empty, so every position gets the same type,
          // matching the 0 and 1 cases in onCreateViewHolder.
          return if (taskItems.isEmpty().not()) 1 else 0
        }
      }
    }
  }

  fun requestToScanTaskList(needShowLoadingDialog: Boolean) {
    if (needShowLoadingDialog) {
      showLoadingDialog()
    }
    // Combines the globally chosen type with this fragment's own waiting type.
    val task = ToScanTaskListTask.Parameters(ToScanTaskFragment.chosenType.value, waitScanTaskType ?: "")
    MultiThreadManager.with(this).execute(task, ToScanTaskListTask::class.java) {
      // The dialog is dismissed only if this call showed it. The refresh spinner is cleared for
      // both success and failure.
      if (needShowLoadingDialog) {
        dismissLoadingDialog()
      }
      requireView().findViewById<SwipeRefreshLayout>(ViewIds.unScannedTaskSwipeLayout).isRefreshing = false
      // On failure a toast shows the server's errmsg, or the fallback string when it is null, and
      // taskItems is left untouched.
      when(it.toExtStatus()){
        is ApiResult.Success<*> -> {
          // Both statistic events are posted only when the response carries a statistic; missing
          // counts default to 0.
          it.response?.data?.statistic?.let { taskCount ->
            EventPoster.postData(408, "", taskCount)
            val chosenNum = taskCount.chosenStationNum ?: 0
            val waitLoadCount = it.response?.data?.waitScanStatisticCount?.total ?: 0
            val inTransitCount = it.response?.data?.waitScanStatisticCount?.count ?: 0
            EventPoster.postData(
                    412,
                    "",
                    Bundle().apply {
                      putInt("chosen_station_num", chosenNum)
                      putInt("wait_load_count", waitLoadCount)
                      putInt("in_transit_count", inTransitCount)
                    }
                  )
          }
          taskItems.clear()
          it.response?.data?.list?.forEach {
            val lineId = it.lineId ?: ""
            // A null or non-integer distance becomes 0: for example "12.5" fails toLongOrNull and
            // yields 0L before formatting.
            val kmStr = it.distance?.toLongOrNull() ?: 0L
            val timeStr = TimeUtil.formatDistance(kmStr)
            val stationAmount = it.sortCount ?: 0
            val startStationName = it.startStation?.stationName ?: ""
            val startStationAddress = it.startStation?.stationAddress ?: ""
            val endStationName = it.endStation?.stationName ?: ""
            val endStationAddress = it.endStation?.stationAddress ?: ""
            val orderAmount = it.suborders?.size ?: 0
            // Adds up the box counts of all suborders, treating a null box list as 0: suborders
            // with 3 and 2 boxes give 5.
            val boxAmount = it.suborders?.sumBy { it.boxList?.size ?: 0 } ?: 0
            val subOrders = it.suborders?.map { ToScanTaskView.ViewModel.Order(it.effectiveOrderCode ?: "", it.eta ?: "", it.boxList?.map { it.showBoxCode ?: "" } ?: listOf()) } ?: listOf()
            taskItems.add(
                  ToScanTaskView.ViewModel(
                      lineId,
                      timeStr,
                      stationAmount,
                      startStationName,
                      startStationAddress,
                      endStationName,
                      endStationAddress,
                      orderAmount,
                      boxAmount,
                      subOrders,
                      false,
                      onExpandClickCallback = { taskView ->
                        taskView.viewModel?.let {
                          // The expansion flag lives in the model object held in taskItems.
                          // Because onBindViewHolder assigns that same object, a card keeps its
                          // expanded state after scrolling.
                          it.isExpand = it.isExpand.not()
                          taskView.viewModel = it
                        }
                      },
                      onClickPrintBoxCallBack = {},
                      onClickCallback = { it.viewModel?.let { EventPoster.postData(409, "", it.lineID) } }
                    )
                )
          }
          val adapter = requireView().findViewById<RecyclerView>(ViewIds.toScanTaskRv).adapter
          // The whole list was replaced, and it may have switched between the placeholder and the
          // cards, so every row is rebound.
          adapter?.notifyDataSetChanged()
        }
        is ApiResult.Failure<*> -> ToastFacade.showToast(it.response?.errmsg ?: getString(R.string.failed_to_get_data))
      }
    }
  }

  companion object {
    private const val WAIT_SCAN_TASK_TYPE = "wait_scan_task_type"
    /**
     * Stores the type in the arguments bundle, so it survives re-creation of the fragment and is
     * read back in onViewCreated.
     */
    fun newInstance(waitScanTaskType: String): ToScanTaskListFragment {
      return ToScanTaskListFragment().apply {
        val args = Bundle()
        args.putString(WAIT_SCAN_TASK_TYPE, waitScanTaskType)
        arguments = args
      }
    }
  }
}
