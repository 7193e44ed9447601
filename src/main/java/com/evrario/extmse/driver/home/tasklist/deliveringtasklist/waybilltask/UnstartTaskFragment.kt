/*
 * Shows a waybill task that has not started yet and lets the driver start it. When the view is
 * created, the fragment requests the task using the waybill id from its arguments. It then binds
 * the returned SortModel into the header texts, the cargo summary, the external and print-label
 * indicators and a route list that cannot page or refresh. Tapping start runs a departure check
 * that shows a toast, a confirm dialog, or an alert followed by that dialog. Confirming calls
 * MissionStartTask; on success it posts event 405 and opens CurrentTaskFragment. The print and
 * start click handlers read the shared sortModel, and isStartingTask stops a second start request
 * while one is running.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask

import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.MissionStartTask
import com.evrario.extmse.driver.home.RouteListAdapter
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.UnStartTask
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.RouteListDialog
import com.evrario.extmse.driver.model.CargoInfoModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortModel
import com.evrario.extmse.driver.model.UnStartTaskModel
import com.evrario.extmse.driver.pass.PassConfig
import com.evrario.extmse.driver.util.StatLogger
import app.extensions.getStatusBarHeight
import app.extensions.gone
import app.extensions.height
import app.extensions.sf
import app.extensions.visible
import app.extensions.wrapActivity
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import org.greenrobot.eventbus.Subscribe

class UnstartTaskFragment : BaseFragment() {

    /**
     * Set only by bindTaskDetails after a successful load, so until then the print and start taps
     * do nothing.
     */
    private var sortModel: SortModel? = null

    /**
     * True while a MissionStartTask call is running. The callback resets it whatever the result,
     * so extra confirm taps made during the request send nothing.
     */
    private var isStartingTask = false

    private fun initView() {
        // Makes the placeholder view as tall as the status bar.
        requireView().findViewById<View>(ViewIds.statusView).sf().height(mActivity.wrapActivity().getStatusBarHeight())
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
        }
        requireView().findViewById<LinearLayout>(ViewIds.printBoxLabelLin).setOnClickListener {
            StatLogger.logStat(mActivity, "tasknodeparturepg.printbt click 未开始任务页打印箱签按钮点击")
            // Posts event type 404 with the current SortModel; nothing is posted before the task
            // details have loaded.
            sortModel?.let {
                EventPoster.postData(404, "", it)
            }
        }
    }

    /**
     * Reached when departure must be judged but isDepart is neither "1" nor "0", null included.
     * Confirm goes on to the start dialog and cancel stops.
     */
    private fun showNoDepartResultAlert(model: SortModel) {
        val dialogBuilder = NXDialog.createConfirmBuilder(mActivity)
        dialogBuilder.setMessage(getString(R.string.no_search_separate_the_car_result_message))
        dialogBuilder.addButton(
            DialogButton(
                getString(R.string.app_business_cancel),
                DialogButtonType.Cancel
            ) { dialog ->
                dialog.dismissAllowingStateLoss()
            })
        dialogBuilder.addButton(
            DialogButton(
                getString(R.string.confirm_sure),
                DialogButtonType.Confirm
            ) { dialog ->
                dialog.dismissAllowingStateLoss()
                showStartTaskDialog(model)
            })
        val dialog = dialogBuilder.build()
        dialog.show()
    }

    private fun showStartTaskDialog(model: SortModel) {
        val dialogBuilder = NXDialog.createListBuilder(mActivity)
        dialogBuilder.setTitle(getString(R.string.confirm_the_start_of_this_transport_mission))
        dialogBuilder.addButton(
            DialogButton(
                getString(R.string.app_business_cancel),
                DialogButtonType.Cancel
            ) { dialog ->
                dialog.dismissAllowingStateLoss()
            })
        dialogBuilder.addButton(
            DialogButton(
                getString(R.string.confirm_sure),
                DialogButtonType.Confirm
            ) confirm@{ dialog ->
                if (isStartingTask) return@confirm
                // The flag is set before the request is sent. The dialog is dismissed only in the
                // callback, so it stays open while the call runs.
                isStartingTask = true
                // 调用开始任务接口
                MultiThreadManager.with(this)
                    .execute(
                        MissionStartTask.Params(model.wayBillId),
                        MissionStartTask::class.java
                    ) {
                        isStartingTask = false
                        dialog.dismissAllowingStateLoss()
                        // Only Success and Failure are acted on; any other status just clears the
                        // flag and closes the dialog.
                        when (it.extStatus()) {
                            is ApiResult.Success -> {
                                EventPoster.postEvent(405)
                                // Opens the current-task screen for the same waybill, passing an
                                // empty id if wayBillId is null.
                                startWithPop(CurrentTaskFragment.newInstance(model.wayBillId ?: ""))
                            }
                            is ApiResult.Failure -> {
                                // Falls back to the generic failure text when the response or its
                                // errmsg is null.
                                val response = it.response as MotherResultModel<Any>?
                                val msg = response?.errmsg ?: getString(R.string.fail_to_start_task)
                                ToastFacade.showToast(msg)
                            }
                            else -> {}
                        }
                    }
            })
        val dialog = dialogBuilder.build()
        dialog.show()
    }

    /**
     * If isJudgeDepart is "1", then isDepart "1" only shows a toast, "0" opens the start dialog,
     * and any other value shows the alert first. Any other isJudgeDepart, null included, goes
     * straight to the start dialog.
     */
    private fun checkAndStartTask(model: SortModel) {
        if (model.isJudgeDepart == "1") {
            when (model.isDepart) {
                "1" -> {
                    ToastFacade.showToast(getString(R.string.need_to_separate_the_car_message))
                }
                "0" -> {
                    showStartTaskDialog(model)
                }
                else -> {
                    showNoDepartResultAlert(model)
                }
            }
        } else {
            showStartTaskDialog(model)
        }
    }

    /**
     * Hides the box, volume and weight row when all three are null or empty, or all three are
     * exactly "0". Example: boxNum "0", volume "0", weight "" fails both tests, so the row is
     * shown.
     */
    private fun updateCargoInfo(cargoInfo: CargoInfoModel) {
        val boxNum = cargoInfo.boxNum
        val linearLayout = requireView().findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl)
        if (boxNum.isNullOrEmpty() && cargoInfo.volume.isNullOrEmpty() && cargoInfo.weight.isNullOrEmpty()) {
            linearLayout.visibility = View.GONE
        } else {
            linearLayout.visibility = View.VISIBLE
            if (cargoInfo.boxNum == "0" && cargoInfo.volume == "0" && cargoInfo.weight == "0") {
                linearLayout.visibility = View.GONE
            } else {
                linearLayout.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.totalGoodsInfo).text =
                    if (cargoInfo.totalCargoInfo().isNotEmpty()) {
                        cargoInfo.totalCargoInfo()
                    } else {
                        ""
                    }
            }
        }
    }

    private fun bindTaskDetails(model: UnStartTaskModel) {
        sortModel = model.lineSorts
        // Called before the route list adapter receives sortModel further down.
        sortModel?.generateRouteData()
        // 更新任务单号显示
        val waybillId = sortModel?.wayBillId ?: ""
        requireView().findViewById<TextView>(ViewIds.tvLineCode)?.text = "${getString(R.string.waybill_id)}：$waybillId"
        // 更新预计耗时显示
        sortModel?.expectTime?.toLongOrNull()?.let { expectTime ->
            requireView().findViewById<TextView>(ViewIds.tvExpectTime)
                ?.text = TimeUtil.formatDuration(expectTime * 1000)
        } ?: run {
            requireView().findViewById<TextView>(ViewIds.tvExpectTime)
                ?.text = "-"
        }
        // 更新预计公里数显示
        sortModel?.expectDistance?.toLongOrNull()?.let { expectDistance ->
            requireView().findViewById<TextView>(ViewIds.tvExpectDistance)
                ?.text = TimeUtil.formatDistance(expectDistance)
        } ?: run {
            requireView().findViewById<TextView>(ViewIds.tvExpectDistance)
                ?.text = "-"
        }
        // 更新打印箱签按钮显示状态
        val isExternal = sortModel?.isExternal == 1
        if (isExternal) {
            requireView().findViewById<ImageView>(ViewIds.externalIconIv).sf().visible()
            requireView().findViewById<LinearLayout>(ViewIds.printBoxLabelLin).sf().gone()
        } else {
            requireView().findViewById<ImageView>(ViewIds.externalIconIv).sf().gone()
            if (PassConfig.isPrintBoxLabelHidden() != true) {
                requireView().findViewById<LinearLayout>(ViewIds.printBoxLabelLin).sf().visible()
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.printBoxLabelLin).sf().gone()
            }
        }
        // 更新货物信息显示
        updateCargoInfo(sortModel?.cargoInfo ?: CargoInfoModel())
        // 更新列表显示
        requireView().findViewById<PullToRefreshRecyclerView>(ViewIds.routeList)?.let {
            // Load-more and pull-to-refresh are turned off because the list shows only this task's
            // routes.
            it.setAllowLoad(false)
            it.setAllowRefresh(false)
            it.setAdapter(RouteListAdapter(object : RouteListDialog.OnItemClickListener {
                override fun onItemClick(position: Int, model: RouteModel?) {
                    // Taps on null items or items with isNoOperation are ignored. Other taps open
                    // StationInfoFragment with this fragment's waybill id and the route's sort and
                    // name, using empty strings for nulls.
                    model ?: return
                    if (!model.isNoOperation) {
                        start(StationInfoFragment.newInstance(getWaybillId(), model.sort ?: "", model.name ?: ""))
                    }
                }
            }))
            (it.getAdapter() as RouteListAdapter).updateData(sortModel, "", false)
        }
        // 开始任务
        requireView().findViewById<TextView>(ViewIds.btnStartTask)?.setOnClickListener {
            // Reads sortModel at tap time, so the handler uses whatever the latest bind stored.
            // The stat logged depends on whether the task is external.
            val currentSortModel = sortModel ?: return@setOnClickListener
            if (currentSortModel.isExternal == 1) {
                StatLogger.logStat(mActivity, "sf_currenttaskpg.starttaskbt click 外部任务开始任务按钮点击")
            } else {
                StatLogger.logStat(mActivity, "currenttaskpg.starttaskbt click 开始任务按钮点击")
            }
            checkAndStartTask(currentSortModel)
        }
    }

    /**
     * Returns the "waybillId" argument set by newInstance, or an empty string if there is none.
     */
    fun getWaybillId(): String {
        val args = arguments
        return args?.getString("waybillId") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so the subscription lasts for the fragment's
        // lifetime rather than the view's.
        EventPoster.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_unstart_task, container, false)
    }

    override fun onDestroy() {
        EventPoster.unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        event.type
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after initView, and again each time the view is recreated, which reloads the task.
        requestUnstartTask()
    }

    /**
     * The loading dialog is dismissed in the callback for every result. Success with null data
     * leaves the views unchanged, and Failure shows a warning with the result's message.
     */
    fun requestUnstartTask() {
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(UnStartTask.Params(getWaybillId()), UnStartTask::class.java) {
                dismissLoadingDialog()
                when (val result = it.extStatus()) {
                    is ApiResult.Success -> {
                        val response = it.response as MotherResultModel<UnStartTaskModel>?
                        response?.data?.let {
                            bindTaskDetails(it)
                        }
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showWarning(result.errMsg)
                    }
                    else -> {}
                }
            }
    }

    companion object {
        /**
         * Only this factory sets the "waybillId" argument. A fragment built directly would query
         * with an empty id.
         */
        fun newInstance(waybillId: String): UnstartTaskFragment {
            val fragment = UnstartTaskFragment()
            val bundle = Bundle()
            bundle.putString("waybillId", waybillId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
