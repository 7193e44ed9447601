package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import app.extensions.FormatPattern
import app.extensions.formatTime
import app.extensions.marginEnd
import app.extensions.marginStart
import app.extensions.sf
import app.extensions.visible
import app.extensions.wrapLong
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.HandoverCodeTask
import com.evrario.extmse.driver.home.handover.HandoverCodeDialog
import com.evrario.extmse.driver.home.tasklist.RunningTaskListTask
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.DeliveringTaskView.DeliveringTaskViewModel
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.UnStartTaskFragment
import com.evrario.extmse.driver.location.ReportLocationActivity
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.paging.showToast
import com.evrario.extmse.driver.print.boxsign.ChooseBoxLabelFragment
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager

/**
 * Lists the running waybills for one list type as cards. It reloads them from the server each time
 * the fragment becomes visible or the user pulls to refresh. When the list is empty, it shows a
 * single placeholder row instead.
 */
class RunningTaskListFragment : BaseFragment() {
    private var waybillListType: String? = null //运单列表类型

    /**
     * Holds the adapter's data. It is replaced only when a load succeeds, so a failed load leaves
     * the previous cards on screen.
     */
    private val taskItems = ArrayList<DeliveringTaskViewModel>()

    companion object {
        // Stores the list type under the "waybill_list_type" key. onViewCreated reads it back from
        // the arguments, so instances should be built here rather than through the bare
        // constructor.
        fun create(waybillListType: String): RunningTaskListFragment {
            val fragment = RunningTaskListFragment()
            val bundle = Bundle()
            bundle.putString("waybill_list_type", waybillListType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Needs the inflated view, so it runs from onViewCreated. It sets up pull-to-refresh and an
     * adapter that reads taskItems directly.
     */
    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.runningTaskSwipeLayout).setColorSchemeResources(R.color.app_blue)
        // A pull-to-refresh load passes no loading flag, so only the refresh spinner shows. The
        // load callback turns the spinner off.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.runningTaskSwipeLayout).setOnRefreshListener {
            loadTasks()
        }
        requireView().findViewById<RecyclerView>(ViewIds.runningTaskRv)?.apply {
            layoutManager = LinearLayoutManager(context)
            // Uses two row kinds. View type 0 is one full-size placeholder, shown when taskItems
            // is empty. View type 1 is one DeliveringTaskView card per item.
            adapter = object : RecyclerView.Adapter<TaskViewHolder>() {
                override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
                    when (holder) {
                        is TaskViewHolder.CardViewHolder -> {
                            // Only card holders read taskItems[position]. They exist only when the
                            // list is non-empty, so this index stays in range.
                            holder.card.viewModel = taskItems[position]
                        }
                        is TaskViewHolder.EmptyViewHolder -> {
                        }
                    }
                }

                // The placeholder gets MATCH_PARENT in both directions so it fills the list area.
                // Cards get WRAP_CONTENT height so they stack.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
                    return if (viewType == 0) {
                        TaskViewHolder.EmptyViewHolder(View.inflate(parent.context, R.layout.view_home_empty, null).apply {
                            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        })
                    } else {
                        TaskViewHolder.CardViewHolder(
                            DeliveringTaskView(parent.context).apply {
                                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                val wrapper = sf()
                                wrapper.marginStart(5f)
                                wrapper.marginEnd(5f)
                            }
                        )
                    }
                }

                // For example, with no items every position gets type 0 and getItemCount is 1.
                // With three items, positions 0 to 2 get type 1.
                override fun getItemViewType(position: Int): Int = if (taskItems.isEmpty()) 0 else 1

                // Reports one row for the empty list, so the placeholder has a position to be
                // bound at.
                override fun getItemCount(): Int = if (taskItems.isEmpty()) 1 else taskItems.size
            }
        }
    }

    /**
     * Requests the running tasks for the current type and the parent's date range, then rebuilds
     * taskItems from the reply. Passing true wraps the request in a loading dialog that the
     * callback dismisses.
     */
    fun loadTasks(showLoading: Boolean = false) {
        if (showLoading) showLoadingDialog()
        // If the argument is missing, the type falls back to "0".
        val type = waybillListType ?: "0"
        // The cast assumes this fragment is hosted as a child of DeliveringTaskListFragment; any
        // other parent makes it throw. Dots are stripped from the dates, so a value shaped
        // "YYYY.MM.DD" is sent as "YYYYMMDD", and a null date stays null.
        val startDate = (parentFragment as DeliveringTaskListFragment).startDate?.replace(".", "")
        val endDate = (parentFragment as DeliveringTaskListFragment).endDate?.replace(".", "")
        val parameters = RunningTaskListTask.Parameters(type, startDate, endDate)
        // The fragment is passed in as the owner of the task, and the callback below receives the
        // task result.
        MultiThreadManager.with(this)
            .execute(parameters, RunningTaskListTask::class.java) { it ->
                if (showLoading) dismissLoadingDialog()
                // The view may already be gone when the reply arrives, so the lookup is null-safe.
                // The spinner is cleared on both success and failure.
                view?.findViewById<SwipeRefreshLayout>(ViewIds.runningTaskSwipeLayout)?.isRefreshing = false
                when (it.toExtStatus()) {
                    is ApiResult.Success -> {
                        // The statistic object is posted to event listeners only when the reply
                        // contains one.
                        it.response?.data?.statistic?.apply {
                            EventPoster.postData(408, "", this)
                        }
                        // The old items are cleared only after success is known. A reply whose
                        // list is null therefore ends with an empty list and the placeholder.
                        taskItems.clear()
                        // Each of these flags is true only for the exact string "1". Null or any
                        // other value gives false. Both flags go to listeners in one Bundle under
                        // the two keys below.
                        val shouldBatchUploadTrack = it.response!!.data?.isBatchUploadPosition == "1"
                        val shouldBatchRedistribute = it.response!!.data?.isBatchRedistribute == "1"
                        val bundle = Bundle()
                        bundle.putBoolean("should_batch_upload_track", shouldBatchUploadTrack)
                        bundle.putBoolean("should_batch_redistribute", shouldBatchRedistribute)
                        EventPoster.postData(411, "", bundle)
                        it.response?.data?.list?.forEach { taskData ->
                            val waybillId = taskData.waybillid ?: ""
                            val currentStationFlag = taskData.currentStationFlag
                            val startStationFlag = taskData.startStationFlag
                            val endStationFlag = taskData.endStationFlag
                            val sortCount = taskData.sortCount ?: "0"
                            val sortNo = taskData.sortNo ?: "0"
                            val waybillStatus = taskData.waybillStatus
                            // Unstarted waybills are drawn in red with a dot. Every other status
                            // uses the second blue.
                            val statusColor = if (waybillStatus == WaybillStatus.unstarted) R.color.color_app_red else R.color.color_app_blue2
                            val isUnstarted = (waybillStatus == WaybillStatus.unstarted)
                            val isSplit = taskData.isSplit == "1"
                            // An unstarted waybill shows its start station, the ETA at the start,
                            // and its end station. Any other status shows only the current station
                            // and its ETA.
                            val stationRoute = if (waybillStatus == WaybillStatus.unstarted) {
                                // ETA is given in seconds
                                val eta = taskData.startStationEta?.toLongOrNull()?.times(1000)
                                val etaTime = eta?.wrapLong()?.run {
                                    formatTime(FormatPattern.Custom("MM-dd HH:mm"))
                                } ?: ""
                                DeliveringTaskViewModel.StationRoute.RangeStationRoute(
                                    startStationName = (getString(R.string.qidian) + "：" + "${taskData.startStationName}"),
                                    expectTimeString = (getString(R.string.expected_arrival) + "：" + "$etaTime"),
                                    endStationName = (getString(R.string.zhongdian) + "：" + "${taskData.endStationName}")
                                )
                            } else {
                                // Uses the general eta field rather than startStationEta,
                                // converted from seconds to milliseconds the same way.
                                val eta = taskData.eta?.toLongOrNull()?.times(1000)
                                val etaTime = eta?.wrapLong()?.run {
                                    formatTime(FormatPattern.Custom("MM-dd HH:mm"))
                                } ?: ""
                                DeliveringTaskViewModel.StationRoute.CurrentStationRoute(
                                    curStationName = (getString(R.string.current_site) + "：" + "${taskData.stationName}"),
                                    expectTimeString = (getString(R.string.expected_arrival) + "：" + "$etaTime")
                                )
                            }
                            // These two flags are integers compared with 1, unlike the string
                            // flags, which are compared with "1".
                            val isExternal = taskData.isExternal == 1
                            val isException = taskData.isException == 1
                            // A null order list becomes an empty list, so the card never receives
                            // null.
                            val orderIdInfo = taskData.orderIdInfo ?: ArrayList()

                            // Each missing cargo field becomes an empty string.
                            val boxNum = taskData.cargoInfo?.boxNum ?: ""
                            val volume = taskData.cargoInfo?.volume ?: ""
                            val weight = taskData.cargoInfo?.weight ?: ""
                            val skuCount = taskData.cargoInfo?.skuCount ?: ""

                            val isUploadPosition = taskData.isUploadPosition == "1"
                            val isHandoverEnable = taskData.isHandoverEnable
                            // The trailing lambda is the card's main click. The named callbacks
                            // below handle the print, position and handover buttons, and each one
                            // logs a stat event before it acts.
                            val deliveringTaskViewModel = DeliveringTaskViewModel(
                                waybillId = waybillId,
                                waybillStatus = waybillStatus,
                                statusColor = statusColor,
                                curStationFlag = currentStationFlag,
                                startStationFlag = startStationFlag,
                                endStationFlag = endStationFlag,
                                sortCount = sortCount,
                                sortNo = sortNo,
                                showDot = isUnstarted,
                                showSplitTip = isSplit,
                                type = stationRoute,
                                showPrintButton = true,
                                isExternal = isExternal,
                                isException = isException,
                                orderIdInfo = orderIdInfo,
                                boxNum = boxNum,
                                volume = volume,
                                weight = weight,
                                skuCount = skuCount,
                                onPrintClickCallback = {
                                    StatLogger.logStat(it.context, "tasklistpg.printbt click 任务列表打印箱签按钮点击")
                                    (parentFragment?.parentFragment?.parentFragment as? BaseFragment)?.start(
                                        ChooseBoxLabelFragment.newInstance(
                                            taskData.waybillid ?: "",
                                            ChooseBoxLabelFragment.Dimension.Waybill
                                        )
                                    )
                                },
                                showUploadPosButton = isUploadPosition,
                                onUploadPosClickCallback = {
                                    StatLogger.logStat(it.context, "tasklistpg.rppositionbt click 任务列表-上报位置按钮点击")
                                    ReportLocationActivity.startWithPermission(it.context, taskData.waybillid ?: "")
                                },
                                showHandoverButton = isHandoverEnable,
                                onHandoverClickCallback = {
                                    StatLogger.logStat(it.context, "tasklistpg.transfercodebt click 任务列表查看交接码按钮点击")
                                    fetchHandoverCode(taskData.waybillid ?: "", taskData.isExternal ?: 0)
                                },
                            ) {
                                (parentFragment?.parentFragment?.parentFragment as? BaseFragment)?.start(
                                    if (taskData.waybillStatus == WaybillStatus.unstarted) {
                                        // Starts on the BaseFragment three parents up; if that
                                        // ancestor is not a BaseFragment, the click does nothing.
                                        // Unstarted waybills open the unstarted-task screen, and
                                        // all others open the current-task screen.
                                        UnStartTaskFragment.newInstance(taskData.waybillid ?: "")
                                    } else {
                                        CurrentTaskFragment.create(taskData.waybillid ?: "")
                                    }
                                )
                            }
                            taskItems.add(deliveringTaskViewModel)
                        }
                        // The whole list is redrawn because its size and every item may have
                        // changed, including the switch to or from the placeholder.
                        view?.findViewById<RecyclerView>(ViewIds.runningTaskRv)?.apply {
                            adapter?.notifyDataSetChanged()
                        }
                    }

                    is ApiResult.Failure -> {
                        // The server's errmsg is preferred. The generic failed-to-get-data text is
                        // used only when the reply has none.
                        val errMsg = it.response?.errmsg ?: getString(R.string.failed_to_get_data)
                        ToastFacade.showToast(errMsg)
                    }
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_running_task_list, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every time the fragment becomes visible, it reloads with the loading dialog, so returning
     * from a detail screen shows fresh data.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        loadTasks(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list type is read before initView, so any load after this point uses the requested
        // type rather than the "0" fallback.
        waybillListType = arguments?.getString("waybill_list_type")
        initView()
    }

    /**
     * Fetches the handover code for one waybill behind a loading dialog. A success without data
     * shows a warning. Otherwise the code and the card's isExternal value are shown in
     * HandoverCodeDialog.
     */
    private fun fetchHandoverCode(waybillId: String, isExternal: Int) {
        val parameters = HandoverCodeTask.Parameters(waybillId)
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(parameters, HandoverCodeTask::class.java) { it ->
                dismissLoadingDialog()
                // The status is bound to a name so the failure branch can read its errMsg.
                when (val status = it.toExtStatus()) {
                    is ApiResult.Success -> {
                        val code = it.response?.data
                        if (code == null)
                            ToastFacade.showWarning(getString(R.string.fail_to_get_the_transferring_code))
                        else
                            HandoverCodeDialog(mActivity, code, 1, isExternal).show()
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(status.errMsg)
                    }
                }
            }
    }

    /**
     * The two subclasses map to view types 1 and 0, matching getItemViewType. The sealed hierarchy
     * lets the adapter's when cover both cases.
     */
    private sealed class TaskViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
        class CardViewHolder(val card: DeliveringTaskView) : TaskViewHolder(card, 1)
        class EmptyViewHolder(view: View) : TaskViewHolder(view, 0)

        companion object
    }
}
