/*
 * Shows one waybill's current stop in a single-row pull-to-refresh list and takes the driver
 * through arriving, then loading, unloading or sealing at that stop. requestCurTask fetches the
 * stop in the background. Depending on the result and the stop's sort status, it binds the stop,
 * chains a fetch for another stop, pops the screen, or shows the error view. bindView then picks
 * the slide button, and refreshScrollBtn wires it to arrival confirmation or to the delivery and
 * seal-up paths. The last fetched CurTaskModel, its lineSort and its external flag are shared
 * state, read by adapter callbacks and click handlers when they run.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

import app.extensions.getStatusBarHeight
import app.extensions.height
import app.extensions.sf
import app.extensions.wrapActivity
import com.evrario.extmse.driver.paging.showToast
import app.toast.ToastFacade
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solrodor.commonui.dialog.DialogUtils
import com.solrodor.commonui.widget.recyclerview.PullToRefreshLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.handover.CheckEmpnoandsStationTask
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryFragment
import com.evrario.extmse.driver.handover.deliveryinfo.DeliveryType
import com.evrario.extmse.driver.handover.externalorder.ExternalLoadFragment
import com.evrario.extmse.driver.home.ArriveConfirmTask
import com.evrario.extmse.driver.home.GetCurrentTask
import com.evrario.extmse.driver.home.HandoverCodeTask
import com.evrario.extmse.driver.home.handover.HandoverCodeDialog
import com.evrario.extmse.driver.home.intransitexception.InTransitUploadExceptionFragment
import com.evrario.extmse.driver.home.routedetail.RouteDetailFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.againsealup.TaskAgainSealUpTruckFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask.CurrentTaskContentView
import com.evrario.extmse.driver.cache.DeliveryOptionHolder
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortStatus
import com.evrario.extmse.driver.model.requesetparams.WaybillInfoParams
import com.evrario.extmse.driver.print.boxsign.ChooseBoxLabelFragment
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.network2.convert.gsonadapter.GsonProvider
import kotlinx.android.synthetic.main.fragment_current_task.*
import org.greenrobot.eventbus.Subscribe

/**
 * The waybill id lives only in the arguments bundle, while lineSort is set as a field by
 * newInstance before the view exists, so the first fetch in onViewCreated uses it.
 */
class CurrentTaskFragment : BaseFragment() {

    /**
     * Stop position to load, where null lets the server choose. After each successful fetch it
     * becomes the returned stop's lineSort, or 0 when that is missing, and events and
     * pull-to-refresh reuse it.
     */
    private var lineSort: Int? = null
    /**
     * Last successful fetch result. The single row binds from it and most actions read it, so it
     * is null before the first response or after a fetch that returned no data.
     */
    private var currentTask: CurTaskModel? = null
    /**
     * Set from detail.isExternal == 1 on each successful fetch. It selects statistics labels and
     * the handover-code dialog variant.
     */
    private var isExternal: Boolean = false
    /**
     * Uploaded picture URLs gathered in checkPicturesAndArrive and sent as JSON with the arrival
     * request. It is cleared before each gathering.
     */
    private val pictureUrls = ArrayList<String>()
    /**
     * lineSort argument of the request that last failed, so the retry button repeats exactly that
     * request.
     */
    private var failedLineSort: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so onReceiveMessage receives events for the
        // fragment's whole life, not only while its view exists.
        EventPoster.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_current_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The first load uses the lineSort passed to newInstance, or null so the server chooses.
        requestCurTask(lineSort)
    }

    private fun initView() {
        // Give the status bar placeholder the height of the system status bar
        statusView.sf().height(mActivity.wrapActivity().getStatusBarHeight())

        backIv.setOnClickListener(::onBackClick)

        currentTaskRv.run {
            // Only pull-down refresh is enabled, with no load-more, because the list always has
            // one row.
            setAllowLoad(false)
            setAllowRefresh(true)
            setOnRefreshListener(object : PullToRefreshLayout.PullToRefreshListener {
                override fun onPullRefresh(pullToRefreshLayout: PullToRefreshLayout?) {}

                override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout?) {
                    // Refresh passes isRefresh = true so no loading dialog appears; the pull
                    // indicator is closed by refreshFinish in the result callback.
                    requestCurTask(lineSort, true)
                }
            })
            // The adapter always reports one row, a CurrentTaskContentView bound to currentTask,
            // and bindView calls notifyDataSetChanged after each fetch to rebind it.
            adapter =
                object : RecyclerView.Adapter<ContentViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
                        val contentView = CurrentTaskContentView(parent.context)
                            .apply {
                                layoutParams =
                                    RecyclerView.LayoutParams(
                                        RecyclerView.LayoutParams.MATCH_PARENT,
                                        RecyclerView.LayoutParams.WRAP_CONTENT
                                    )
                            }

                        return ContentViewHolder(contentView)
                    }

                    override fun getItemCount(): Int {
                        return 1
                    }

                    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
                        // While currentTask is null the row keeps whatever data it had, but the
                        // callbacks below are still set.
                        currentTask?.let { holder.contentView().setData(it) }
                        // Callbacks are rebuilt on each bind, and they read isExternal and the
                        // waybill id when clicked, not when bound.
                        holder.contentView().viewModel =
                            CurrentTaskContentView.ViewModel(
                                showRouteCallback = {
                                    handleRoute(it)
                                },
                                printBoxLabelCallback = {
                                    openBoxLabel()
                                },
                                onInTransitExceptionClickCallback = {
                                    openExceptionUpload()
                                },
                                onHandoverCodeClickCallback = {
                                    requestHandoverCode(getWaybillId(), isExternal)
                                }
                            )
                    }

                }
        }
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        // Code 303 expects data to be a CurStationParams, whose lineSort selects the stop to load.
        if (event.code == 303) {
            requestCurTask((event.data as CurStationParams).lineSort)
        }
        if (event.code == 603) {
            // Code 603 moves one stop forward: with lineSort 3 it requests 4, and with null it
            // requests 1.
            requestCurTask(((lineSort ?: 0) + 1))
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible it logs a different exposure label for external
        // and internal waybills, then re-applies the translucent status bar.
        if (isExternal) {
            StatLogger.logStat(context!!, "sf_currenttaskpg show 外部任务当前页面曝光")
        } else {
            StatLogger.logStat(context!!, "currenttaskpg show 当前任务页面曝光（丰运首页）")
        }
        DeviceHelper.setTranslucentStatus(mActivity)
    }

    override fun onDestroy() {
        EventPoster.unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getWaybillId(): String {
        // Returns an empty string when no arguments or no waybillId were supplied, and requests
        // still go out with it.
        return arguments?.getString("waybillId") ?: ""
    }

    //region 请求
    fun requestCurTask(lineSort: Int? = null, isRefresh: Boolean = false) {
        // Only non-refresh loads show the blocking dialog; the callback dismisses it in either
        // case.
        if (!isRefresh) {
            showLoadingDialog()
        }
        MultiThreadManager.with(this)
            .execute(
                GetCurrentTask.Params(getWaybillId(), lineSort),
                GetCurrentTask::class.java
            ) { task ->
                dismissLoadingDialog()
                // The ?. guards against the list view being absent when the result arrives.
                currentTaskRv?.refreshFinish(5)
                val taskResult = task.extStatus()
                if (taskResult is ApiResult.Success) {
                    currentTask = task.response?.data
                    // Stored before the branches below so the Finish branch can compute the next
                    // stop from it.
                    this.lineSort = task.response?.data?.curStation?.lineSort ?: 0
                    isExternal = task.response?.data?.detail?.isExternal == 1
                    // No data means the waybill has no current stop left, so events 601 and 405
                    // are posted around the toast and the fragment pops itself.
                    if (currentTask == null) {
                        EventPoster.postEvent(601)
                        ToastFacade.showToast(getString(R.string.current_waybill_has_been_completed_switch_to_another_waybill))
                        EventPoster.postEvent(405)
                        pop()
                    } else if (currentTask!!.curStation?.sortStatus == SortStatus.Finish) {
                        EventPoster.postEvent(601)
                        val totalSortCount = currentTask?.detail?.sortCount ?: 0
                        ToastFacade.showToast(getString(R.string.current_site_is_complete_switch_to_the_next_site))
                        val totalLineSort = currentTask?.curStation?.lineSort ?: 0
                        // Compares this stop's position with the waybill's sortCount: lineSort 5
                        // of sortCount 5 asks for null so the server chooses, while lineSort 2 of
                        // 5 requests 3. The chaining repeats while each returned stop is Finish.
                        if (totalLineSort >= totalSortCount) {
                            requestCurTask(null)
                        } else {
                            requestCurTask((this.lineSort ?: 0) + 1)
                        }
                    } else {
                        // Only an unfinished stop reaches the screen.
                        bindView(currentTask!!)
                        //缓存箱标面单和波次单
                        currentTask?.bindWaybillIdForOrderAndBox()
                        // Event 602 carries the full response data serialized as JSON.
                        EventPoster.postMessage(602, Gson().toJson(task.response?.data))
                    }
                } else if (taskResult is ApiResult.Failure) {
                    // Remembers this call's parameter, not the field, so retry repeats the failed
                    // request.
                    failedLineSort = lineSort
                    EventPoster.postEvent(601)
                    // The server message is preferred, with a generic fallback. The error view
                    // then offers retry with failedLineSort.
                    ToastFacade.showToast(task.response?.errmsg ?: getString(R.string.waybill_refresh_failed))
                    showErrorView()
                }
            }
    }

    /**
     * isPictureEmptyAllowed is sent as "1" on the first try, and as "0" only after the user
     * confirms the dialog shown for errno 500001.
     */
    private fun requestConfirmArrive(curTaskModel: CurTaskModel, isPictureEmptyAllowed: Int) {
        showLoadingDialog()
        // Sends the waybill id, the stop's lineSort (empty strings when missing) and the current
        // pictureUrls as a JSON array.
        MultiThreadManager.with(this)
            .execute(
                ArriveConfirmTask.Params(
                    curTaskModel.detail?.waybillId ?: "",
                    curTaskModel.curStation?.lineSort?.toString() ?: "",
                    isPictureEmptyAllowed.toString(),
                    GsonProvider.gson.toJson(pictureUrls)
                ),
                ArriveConfirmTask::class.java
            ) { task ->
                dismissLoadingDialog()
                val taskResult = task.extStatus()
                if (taskResult is ApiResult.Success) {
                    ToastFacade.showToast(getString(R.string.arrive))
                    // Re-fetches the same stop so bindView can choose the button for its new
                    // status.
                    requestCurTask(curTaskModel.curStation?.lineSort)
                    EventPoster.postEvent(405)
                } else if (taskResult is ApiResult.Failure) {
                    // errno 500001 opens a confirm dialog with the server's message. Confirming
                    // resends with 0 and the same pictures, and cancelling only closes the dialog.
                    if (task.response?.errno == 500001) {
                        DialogUtils.createConfirmDialog(
                            context,
                            task.response?.errmsg ?: "",
                            getString(R.string.confirm),
                            R.color.app_blue,
                            getString(R.string.app_business_cancel),
                            { dialog, _ ->
                                requestConfirmArrive(curTaskModel, 0)
                                dialog.dismiss()
                            }, { dialog, _ ->
                                dialog.dismiss()
                            }
                        ).show()
                    } else {
                        ToastFacade.showToast(task.response?.errmsg ?: getString(R.string.fail_to_arrive))
                    }
                }
            }
    }
    //endregion

    //region view处理
    private enum class ScrollBtnState {
        /**
         * Which slide button bindView shows: arrival, delivery, or none.
         */
        ARRIVE, DELIVER, HIDDEN
    }

    private fun bindView(currentTask: CurTaskModel) {
        backIv.setImageResource(R.drawable.icon_navi_white)
        // Hides the error and empty states and shows the list, reversing showErrorView.
        errorview.visibility = View.GONE
        emptyview.visibility = View.GONE
        currentTaskRv.visibility = View.VISIBLE
        currentTaskRv.adapter?.notifyDataSetChanged()
        // Started shows delivery directly when isMergeArriveDeliver is 1, otherwise arrival.
        // Arrived and DeliveryPartly show delivery, and null or any other status hides the button.
        val scrollBtnState: ScrollBtnState = when (currentTask.curStation?.sortStatus) {
            null -> ScrollBtnState.HIDDEN
            SortStatus.Started -> {
                if (currentTask.detail?.isMergeArriveDeliver == 1) {
                    ScrollBtnState.DELIVER
                } else {
                    ScrollBtnState.ARRIVE
                }
            }
            SortStatus.Arrived, SortStatus.DeliveryPartly -> ScrollBtnState.DELIVER
            else -> ScrollBtnState.HIDDEN
        }
        refreshScrollBtn(scrollBtnState, currentTask)
    }

    private fun showErrorView() {
        // Switches to the plain back icon; bindView restores the navigation icon on the next
        // successful bind.
        backIv.setImageResource(R.drawable.icon_title_left)
        emptyview.visibility = View.GONE
        errorview.visibility = View.VISIBLE
        errorview.findViewById<TextView>(R.id.error_retry_btn)
            .setOnClickListener(::onRetryClick)
    }

    /**
     * Runs the given action directly unless the stop sets isShowForceCheckLoadTip. In that case
     * the action runs only after the first dialog button is tapped, and Back dismisses without
     * running it.
     */
    private fun showForceCheckLoadTip(showForceCheckLoadResult: () -> Unit) {
        if (currentTask?.curStation?.isShowForceCheckLoadTip == true) {
            NXDialog.createConfirmBuilder(context as FragmentActivity).run {
                setMessage(getString(R.string.force_check_load_tip))
                addButton(
                    DialogButton(
                        getString(
                            if (currentTask?.curStation?.isLoadAndUnload() == true) {
                                R.string.go_to_truck_deliver
                            } else {
                                R.string.go_to_truck_load
                            }
                        ), DialogButtonType.Normal
                    ) {
                        it.dismissAllowingStateLoss()
                        showForceCheckLoadResult()
                    }
                )
                addButton(DialogButton(getString(R.string.back), DialogButtonType.Highlight) { it.dismissAllowingStateLoss() })
                build().show()
            }
        } else {
            showForceCheckLoadResult()
        }
    }

    /**
     * currentTask here is the bound snapshot captured by the toggle listeners, while toDelivery
     * and toSealTruck read the field instead.
     */
    private fun refreshScrollBtn(scrollBtnState: ScrollBtnState, currentTask: CurTaskModel) {
        when (scrollBtnState) {
            ScrollBtnState.ARRIVE -> {
                scrollBtn?.setBtnBackGroud(R.drawable.bg_slider_confirm_arrive)
                scrollBtn?.setBtnText(getString(R.string.slide_to_arrive))
                scrollBtn?.setOnScrollBtnToggle {
                    checkPicturesAndArrive(currentTask)
                }
                scrollBtn.visibility = View.VISIBLE
            }
            ScrollBtnState.DELIVER -> {
                scrollBtn?.setBtnBackGroud(R.drawable.bg_slider_complete_delivery)
                // With exactly one delivery option, unload gives the unload label. Otherwise
                // isAppDelivery "0" with isAgainSealUp "1" gives the seal label, and anything else
                // the load label. Zero, several or null options give the transfer label.
                val stopTypeStr = if (currentTask.curStation?.deliveryOptions?.size == 1) {
                    val optionType = currentTask.curStation?.deliveryOptions?.get(0)?.optionLoadType
                    if (optionType == LoadType.unload) R.string.unload else if (currentTask.detail?.isAppDelivery == "0") if (currentTask.detail?.isAgainSealUp == "1") R.string.truck_seal else R.string.load else R.string.load
                } else {
                    R.string.transfer
                }.let { getString(it) }
                scrollBtn?.setBtnText(getString(R.string.slide_to) + stopTypeStr)
                scrollBtn?.setOnScrollBtnToggle {
                    // Statistics are chosen by comparing the label text with the unload and load
                    // strings, so the seal and transfer labels log nothing.
                    stopTypeStr?.let {
                        when (stopTypeStr) {
                            getString(R.string.unload) -> {
                                if (!isExternal)
                                    StatLogger.logStat(context!!, "taskdetailpg.unloadtruck click 任务详情页-右滑去卸车")
                                else
                                    StatLogger.logStat(context!!, "taskdetailpg.sfunloadtruck click 外部任务详情页-右滑去卸车")
                            }
                            getString(R.string.load) -> {
                                if (!isExternal)
                                    StatLogger.logStat(context!!, "taskdetailpg.loadtruck click 任务详情页-右滑去装车")
                                else
                                    StatLogger.logStat(context!!, "taskdetailpg.sfloadtruck click 外部任务详情页-右滑去装车")
                            }
                        }
                    }
                    // isAppDelivery "1" opens the delivery screen. Every other value goes to the
                    // seal-up checks, whatever the label says.
                    if (currentTask.detail?.isAppDelivery == "1") {
                        toDelivery()
                    } else {
                        toSealTruck()
                    }
                }
                scrollBtn.visibility = View.VISIBLE
            }
            ScrollBtnState.HIDDEN -> {
                scrollBtn.visibility = View.GONE
            }
        }
    }
    //endregion

    //region 事件处理
    private fun handleRoute(routeModel: RouteModel?) {
        // A Finished route opens its detail, which needs currentTask, its detail and waybillId,
        // and the route sort to be non-null. Any other route is loaded here, and a non-numeric
        // sort becomes null.
        if (routeModel?.status == SortStatus.Finish) {
            RouteDetailFragment.newInstance(
                currentTask!!.detail!!.waybillId!!,
                routeModel.sort!!,
                false
            ).also { start(it) }
        } else {
            requestCurTask(routeModel?.sort?.toIntOrNull())
        }
    }

    private fun toDelivery() {
        (currentTask)?.also {
            // Requires curStation.lineSort and detail.waybillId to be present, otherwise these
            // throw. Only a null currentTask reaches the warning at the end.
            val lineSort = it.curStation!!.lineSort!!.toString()
            val params = WaybillInfoParams(it.detail!!.waybillId!!, lineSort)
            // The delivery screens receive a one-element JSON list of WaybillInfoParams for this
            // stop.
            val paramsStr = Gson().toJson(listOf(params))
            val stationAddress = it.curStation?.stationAddress
            showForceCheckLoadTip {
                // External waybills first run a check task and open the external load screen only
                // when its data is true. Internal waybills go straight to DeliveryFragment.
                if (it.detail?.isExternal == 1) {
                    showLoadingDialog()
                    MultiThreadManager.with(this).execute(
                        CheckEmpnoandsStationTask.Param(), CheckEmpnoandsStationTask::class.java
                    ) { task ->
                        dismissLoadingDialog()
                        val taskResult = task.extStatus()
                        if (taskResult is ApiResult.Success) {
                            if (task.response?.data == true) {
                                // Delivery options reach the next screen through the shared holder
                                // rather than its arguments, so the holder is set just before
                                // starting it.
                                DeliveryOptionHolder.instance.deliveryOptions = it.curStation?.deliveryOptions
                                start(
                                    ExternalLoadFragment.newInstance(
                                        DeliveryType.normal,
                                        paramsStr,
                                        Gson().toJson(it.detail),
                                        stationAddress
                                    )
                                )
                            } else {
                                ToastFacade.showToast(getString(R.string.info_check_failed))
                            }
                        } else if (taskResult is ApiResult.Failure) {
                            ToastFacade.showToast(task.response?.errmsg ?: getString(R.string.network_link_error))
                        }
                    }
                } else {
                    // Repeats the order and box-label caching done after a successful fetch, right
                    // before delivery.
                    it.bindWaybillIdForOrderAndBox()
                    DeliveryOptionHolder.instance.deliveryOptions = it.curStation?.deliveryOptions
                    start(
                        DeliveryFragment.newInstance(
                            DeliveryType.normal,
                            paramsStr,
                            Gson().toJson(it.detail),
                            stationAddress,
                            "1"
                        )
                    )
                }
            }
        } ?: kotlin.run {
            ToastFacade.showWarning(getString(R.string.waybill_un_normal_please_refresh))
        }
    }

    private fun toSealTruck() {
        // Only a stop with exactly one delivery option is handled; otherwise the slide does
        // nothing.
        if (currentTask?.curStation?.deliveryOptions?.size != 1) return
        when (currentTask?.curStation?.deliveryOptions?.get(0)?.optionLoadType) {
            LoadType.load -> {
                // Load stops with isAgainSealUp "1" confirm before opening the re-seal screen.
                // Other load stops and all unload stops only show a waiting toast.
                if (currentTask?.detail?.isAgainSealUp == "1") {
                    NXDialog.createConfirmBuilder(context as FragmentActivity).run {
                        setMessage(getString(R.string.again_seal_up_truck_message))
                                addButton(DialogButton(getString(R.string.cancel), DialogButtonType.Normal) { it.dismissAllowingStateLoss() })
                        addButton(
                            DialogButton(
                                getString(R.string.go_to_truck_seal),
                                DialogButtonType.Highlight
                            ) {
                                it.dismissAllowingStateLoss()
                                currentTask?.detail?.waybillId?.let { waybillId ->
                                    start(TaskAgainSealUpTruckFragment.newInstance(waybillId))
                                }
                            }
                        )
                        build().show()
                    }
                } else {
                    ToastFacade.showToast(getString(R.string.wait_warehouse_load_truck))
                }
            }
            LoadType.unload -> {
                ToastFacade.showToast(getString(R.string.wait_warehouse_unload_truck))
            }
            else -> {
            }
        }

    }

    //region 点击事件
    private fun onBackClick(view: View) {
        pop()
    }

    /**
     * Reads the row at position 0 from the layout manager. If that row is not laid out,
     * uploadImages is null, both counts are 0, and arrival is requested with no pictures.
     */
    private fun checkPicturesAndArrive(curTaskModel: CurTaskModel) {
        val listView =
            currentTaskRv.pullableRecyclerView.recyclerView
        val contentView =
            (listView.layoutManager as LinearLayoutManager).findViewByPosition(0) as? CurrentTaskContentView
        val uploadImages = contentView?.getUploadedImages()
        pictureUrls.clear()
        uploadImages?.forEach {
            if (it is SealedUri.Url) {
                pictureUrls.add(it.uri)
            }
        }
        // Any image that is not yet a SealedUri.Url makes the counts differ, so 3 images with 2
        // URLs blocks arrival with a toast.
        if (pictureUrls.size != (uploadImages?.size ?: 0)) {
            ToastFacade.showToast(getString(R.string.pictures_has_not_been_uploaded_completely))
        } else {
            requestConfirmArrive(curTaskModel, 1)
        }
    }

    private fun openExceptionUpload(
        waybillType: String = getWaybillId(),
        projectId: String = currentTask?.detail?.projectId ?: ""
    ) {
        // Exception upload reads delivery options from the shared holder, so they are set before
        // navigating.
        DeliveryOptionHolder.instance.deliveryOptions = currentTask?.curStation?.deliveryOptions
        start(InTransitUploadExceptionFragment.newInstance(waybillType, projectId))
    }

    private fun onRetryClick(view: View) {
        // Retries with the lineSort of the failed call, which may be null.
        requestCurTask(failedLineSort)
    }
    //endregion

    private fun openBoxLabel() {
        // Does nothing until a task with a waybill id has loaded.
        val waybillId = currentTask?.detail?.waybillId ?: return
        start(ChooseBoxLabelFragment.newInstance(waybillId, ChooseBoxLabelFragment.Dimension.Waybill))
    }

    private fun requestHandoverCode(waybillType: String, isExternal: Boolean) {
        // waybillType receives the waybill id from the arguments. The dialog below gets the fixed
        // value 2, plus 1 for external or 0 for internal.
        val parameters = HandoverCodeTask.Parameters(waybillType)
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(parameters, HandoverCodeTask::class.java) { task ->
                dismissLoadingDialog()
                val taskResult = task.extStatus()
                if (taskResult is ApiResult.Success) {
                    val handoverCodeModel = task.response?.data
                    if (handoverCodeModel == null) {
                        ToastFacade.showToast(getString(R.string.fail_to_get_the_transferring_code))
                    } else {
                        HandoverCodeDialog(mActivity, handoverCodeModel, 2, if (isExternal) 1 else 0).show()
                    }
                } else if (taskResult is ApiResult.Failure) {
                    // Failure shows the message carried by ApiResult.Failure, not the response's
                    // errmsg used elsewhere.
                    ToastFacade.showToast(taskResult.message)
                }
            }
    }
    //endregion


    companion object FACTORY {
        /**
         * Same as newInstance.
         */
        fun create(waybillId: String, lineSort: Int? = null): CurrentTaskFragment = newInstance(waybillId, lineSort)

        fun newInstance(waybillId: String, lineSort: Int? = null): CurrentTaskFragment {
            return CurrentTaskFragment().also {
                val bundle = Bundle()
                bundle.putString("waybillId", waybillId)
                it.arguments = bundle
                // Stored as a field rather than in the bundle, so only waybillId is kept in the
                // arguments.
                it.lineSort = lineSort
            }
        }
    }
}
