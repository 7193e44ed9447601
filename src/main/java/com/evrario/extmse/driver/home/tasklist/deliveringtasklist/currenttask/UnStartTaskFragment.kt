/*
 * Shows one not-yet-started transport task for a waybill and lets the driver start it. The waybill
 * id travels in the fragment arguments; onViewCreated runs initView and then loadTaskData, which
 * fetches UnStartTask in the background and, on success, hands the data to bindTaskData to fill
 * the header, cargo row and route list. The start button goes through handleStartClick, which may
 * show the separate-car dialog before the confirmation dialog; confirming runs MissionStartTask
 * and, on success, replaces this screen with CurrentTaskFragment. The field sortModel is shared
 * between binding and the click handlers, and isStartingTask guards the start request.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

import app.extensions.getStatusBarHeight
import app.extensions.gone
import app.extensions.height
import app.extensions.sf
import app.extensions.visible
import app.extensions.wrapActivity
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
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.MissionStartTask
import com.evrario.extmse.driver.home.RouteListAdapter
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.home.UnStartTask
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.RouteListDialog
import com.evrario.extmse.driver.model.CargoInfoModel
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortModel
import com.evrario.extmse.driver.model.UnStartTaskModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import org.greenrobot.eventbus.Subscribe

class UnStartTaskFragment : BaseFragment() {
    companion object FACTORY {
        fun create(waybillId: String): UnStartTaskFragment = newInstance(waybillId)

        /**
         * Stores the id under the "waybillId" key, which the waybillId getter reads back; create
         * simply delegates here.
         */
        fun newInstance(waybillId: String): UnStartTaskFragment {
            return UnStartTaskFragment().apply {
                arguments = Bundle().apply {
                    putString("waybillId", waybillId)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_unstart_task, container, false)
    }


    /**
     * Stays null until bindTaskData runs, so the print-label and start clicks do nothing before
     * the task data has loaded.
     */
    private var sortModel: SortModel? = null

    /**
     * Hides the row when all three values are null or empty. Otherwise it shows the total if any
     * value differs from the exact string "0". For example, "0"/"0"/"0" hides it, while boxNum
     * null with volume "5" shows it, because null != "0" is true.
     */
    private fun updateCargoInfo(cargoInfoModel: CargoInfoModel) {
        if (cargoInfoModel.boxNum.isNullOrEmpty() && cargoInfoModel.volume.isNullOrEmpty()
            && cargoInfoModel.weight.isNullOrEmpty()
        ) {
            requireView().findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.GONE
            return
        }
        requireView().findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.VISIBLE
        if (cargoInfoModel.boxNum != "0" || cargoInfoModel.volume != "0" || cargoInfoModel.weight != "0") {
            //不为0时需要显示
            requireView().findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.totalGoodsInfo)
                .text = if (cargoInfoModel.totalCargoInfo().length > 0) cargoInfoModel.totalCargoInfo() else ""
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.boxVolumeWeightLl).visibility = View.GONE
        }

    }

    /**
     * Cancel only closes this dialog. Confirm closes it and still goes on to the start
     * confirmation, so the driver can start without separating the car.
     */
    private fun showSeparateCarDialog(sortModel: SortModel) {
        DialogHelper.createBuilder(mActivity)
            .setMessage(getString(R.string.no_search_separate_the_car_result_message))
            .addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Grey) {
                it.dismissAllowingStateLoss()
            })
            .addButton(ButtonMessageWrapper(getString(R.string.confirm_sure), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                showStartDialog(sortModel)
            })
            .build()
            .showDialog()
    }

    /**
     * The route data is generated before the adapter receives the model further down, so this
     * order must be kept.
     */
    private fun bindTaskData(taskInfo: UnStartTaskModel) {
        sortModel = taskInfo.lineSorts
        sortModel?.generateRouteData()
        view?.findViewById<TextView>(ViewIds.tvLineCode)?.apply {
            text = "${getString(R.string.waybill_id)}：${sortModel?.wayBillId ?: ""}"
        }
        // The value is multiplied by 1000 before formatting, so "60" is passed as 60000. A null or
        // non-numeric value shows "-".
        sortModel?.expectTime?.toLongOrNull()?.let { expectTime ->
            view?.findViewById<TextView>(ViewIds.tvExpectTime)?.apply {
                text = TimeUtil.formatDuration(expectTime * 1000)
            }
        } ?: view?.findViewById<TextView>(ViewIds.tvExpectTime)?.apply {
            text = "-"
        }

        // Unlike the time, the distance is passed to formatDistance without scaling, and it falls
        // back to "-" in the same way.
        sortModel?.expectDistance?.toLongOrNull()?.let { expectDistance ->
            view?.findViewById<TextView>(ViewIds.tvExpectDistance)?.apply {
                text = TimeUtil.formatDistance(expectDistance)
            }
        } ?: view?.findViewById<TextView>(ViewIds.tvExpectDistance)?.apply {
            text = "-"
        }

        // isExternal == 1 shows the external icon and hides the print-box-label entry. Any other
        // value, null included, does the reverse.
        if (sortModel?.isExternal == 1) {//是外部单
            requireView().findViewById<ImageView>(ViewIds.externalIconIv).sf().visible()
            requireView().findViewById<LinearLayout>(ViewIds.printBoxLabelLin).sf().gone()
        } else {
            requireView().findViewById<ImageView>(ViewIds.externalIconIv).sf().gone()
            requireView().findViewById<LinearLayout>(ViewIds.printBoxLabelLin).sf().visible()
        }

        // A missing cargoInfo is replaced by a default model, so updateCargoInfo always receives a
        // non-null value.
        val cargoinfo = sortModel?.cargoInfo ?: CargoInfoModel()

        updateCargoInfo(cargoinfo)

        // Paging and pull-to-refresh are turned off. A tapped route opens StationInfoFragment only
        // when its model is non-null and isNoOperation is false; a null sort or name is passed as
        // "".
        view?.findViewById<PullToRefreshRecyclerView>(ViewIds.routeList)?.apply {
            setAllowLoad(false)
            setAllowRefresh(false)
            adapter = RouteListAdapter(object : RouteListDialog.OnItemClickListener {
                override fun onItemClick(position: Int, model: RouteModel?) {
                    model ?: return
                    if (model.isNoOperation.not()) {
                        start(StationInfoFragment.newInstance(waybillId, model.sort ?: "", model.name ?: ""))
                    }
                }
            })
        }?.run {
            (adapter as RouteListAdapter).updateData(sortModel, "", false)
        }
        // The stat label that gets logged depends on isExternal. If sortModel is still null, only
        // the click tracking runs.
        view?.findViewById<TextView>(ViewIds.btnStartTask)?.setOnClickListener {
            sortModel?.let {
                if (it.isExternal != 1) {
                    StatLogger.logStat(mActivity, "currenttaskpg.starttaskbt click 开始任务按钮点击")
                } else {
                    StatLogger.logStat(mActivity, "sf_currenttaskpg.starttaskbt click 外部任务开始任务按钮点击")
                }
                handleStartClick(it)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Set on confirm and cleared in the request callback, so extra taps on confirm while the
     * request is running are ignored.
     */
    private var isStartingTask = false

    private fun showStartDialog(sortModel: SortModel) {
        DialogHelper.createPicker(mActivity)
            .setTitle(getString(R.string.confirm_the_start_of_this_transport_mission))
            .addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Grey) {
                it.dismissAllowingStateLoss()
            })
            .addButton(ButtonMessageWrapper(getString(R.string.confirm_sure), ButtonStatus.Default) confirm@{ dialog ->
                if (isStartingTask) return@confirm
                isStartingTask = true
                // The dialog is closed whatever the outcome. On success, event 405 is posted and
                // startWithPop swaps this fragment for CurrentTaskFragment. On failure, the server
                // errmsg is shown, or a default message if there is none. Any other result only
                // closes the dialog.
                MultiThreadManager.with(this)
                    .execute(MissionStartTask.Params(sortModel.wayBillId), MissionStartTask::class.java) { task ->
                        isStartingTask = false
                        dialog.dismissAllowingStateLoss()
                        val result = task.toExtStatus()
                        if (result is ApiResult.Success) {
                            EventPoster.postEvent(405)
                            startWithPop(CurrentTaskFragment.FACTORY.create(sortModel.wayBillId ?: ""))
                        } else if (result is ApiResult.Failure) {
                            ToastFacade.showWarning(
                                task.response?.errmsg ?: getString(R.string.fail_to_start_task)
                            )
                        }
                    }
            }).build().showDialog()
    }

    /**
     * When isJudgeDepart is "1", isDepart decides what happens: "1" shows a warning and starts
     * nothing, "0" goes straight to confirmation, and any other value, null included, shows the
     * separate-car dialog first. Every other isJudgeDepart value skips the check.
     */
    private fun handleStartClick(sortModel: SortModel) {
        if (sortModel.isJudgeDepart == "1") {//需要分车
            when (sortModel.isDepart) {
                "1" -> ToastFacade.showWarning(getString(R.string.need_to_separate_the_car_message))
                "0" -> showStartDialog(sortModel)
                null -> showSeparateCarDialog(sortModel)
                else -> showSeparateCarDialog(sortModel)
            }
        } else {//不需要分车
            showStartDialog(sortModel)
        }
    }

    /**
     * The status view is sized to the status-bar height. The print-label click posts event 404
     * carrying sortModel, and it posts nothing before the data has loaded.
     */
    private fun initView() {
        requireView().findViewById<View>(ViewIds.statusView).sf().height(mActivity.wrapActivity().getStatusBarHeight())
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<LinearLayout>(ViewIds.printBoxLabelLin).setOnClickListener {
            StatLogger.logStat(
                mActivity,
                "tasknodeparturepg.printbt click 未开始任务页打印箱签按钮点击"
            )
            sortModel?.let {
                EventPoster.postData(404, "", it)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

    }

    /**
     * Returns "" when there are no arguments or no stored id, and that value is then passed on to
     * the requests and the child fragments.
     */
    val waybillId: String
        get() {
            return arguments?.getString("waybillId") ?: ""
        }

    /**
     * The loading dialog is dismissed in the callback before the result is checked. A success with
     * null data leaves the views as they are. Because onViewCreated calls this, every recreation
     * of the view reloads the data.
     */
    fun loadTaskData() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            UnStartTask.Params(waybillId),
            UnStartTask::class.java
        ) {
            dismissLoadingDialog()
            val result = it.toExtStatus()
            if (result is ApiResult.Success) {
                it.response?.data?.let(this::bindTaskData)
            } else if (result is ApiResult.Failure) {
                ToastFacade.showWarning(result.errMsg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is tied to onCreate/onDestroy, so the subscription covers the whole
        // fragment lifetime, not just the time the view exists.
        EventPoster.register(this)
    }

    override fun onDestroy() {
        EventPoster.unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadTaskData()
    }

    /**
     * The when block has only an empty else branch, so every EventBean that arrives here is
     * ignored.
     */
    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        when (event.type) {
            else -> {
            }
        }
    }
}
