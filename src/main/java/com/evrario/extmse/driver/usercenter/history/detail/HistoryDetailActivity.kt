/*
 * Shows one waybill's finished task. The id arrives as an intent extra, a background task fetches
 * the detail, and buildItems flattens the result into row models for HistoryDetailAdapter. Rows
 * always come in this order: a header, then each city row followed by its station rows, then one
 * exception block if any exceptions exist, and finally a footer. Station rows open the route
 * detail screen and exception images open a full-screen preview. On failure the list shows its
 * error state, and the retry listener loads again. A restored instance sends the user home instead
 * of rebuilding, and an event whose type is 401 closes the screen.
 */
package com.evrario.extmse.driver.usercenter.history.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseTitleActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.HistoryDetailTask
import com.evrario.extmse.driver.home.routedetail.RouteDetailActivity
import com.evrario.extmse.driver.model.HistoryDetailCitySiteModelModel
import com.evrario.extmse.driver.model.HistoryDetailExceptionModel
import com.evrario.extmse.driver.model.HistoryDetailFooterModel
import com.evrario.extmse.driver.model.HistoryDetailHeaderModel
import com.evrario.extmse.driver.model.HistoryDetailModel
import com.evrario.extmse.driver.model.HistoryDetailRouteSiteModelModel
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.TaskDetailExceptionModel
import com.evrario.extmse.driver.model.TaskDetailModel
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.daysBetween
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import org.greenrobot.eventbus.Subscribe

/**
 * 历史任务详情页
 */
class HistoryDetailActivity : BaseTitleActivity() {
    /**
     * Read from the "waybill_id" extra in initView; if the extra is missing it stays empty and is
     * still sent with the request.
     */
    private var waybillId: String = ""
    private lateinit var historyDetailAdapter: HistoryDetailAdapter
    /**
     * Rows are appended on each successful load, and this same instance is handed to the adapter,
     * which keeps the reference.
     */
    private val details = arrayListOf<HistoryDetailModel>()

    companion object {
        // Passes the id under the "waybill_id" key that initView reads back.
        fun start(activity: Activity, waybillId: String) {
            val intent = Intent(activity, HistoryDetailActivity::class.java).apply {
                putExtra("waybill_id", waybillId)
            }
            activity.startActivity(intent)
        }
    }

    private fun loadDetail() {
        // The callback dismisses the indicator first, before checking whether the request
        // succeeded or failed.
        showLoading()
        MultiThreadManager.with(this).execute(HistoryDetailTask.Params(waybillId), HistoryDetailTask::class.java) { task ->
            dismissLoading()
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    // Sets the same state value that initView sets, replacing the value 2 left by
                    // an earlier failed attempt.
                    findViewById<PullToRefreshRecyclerView>(R.id.recycler_view_history_detail).pullableRecyclerView.showState(1)
                    val response: MotherResultModel<TaskDetailModel>? = task.response
                    // A success with no data adds no rows, so the list stays empty.
                    response?.data?.also { data ->
                        details.addAll(buildItems(data))
                        historyDetailAdapter.setItems(details)
                    }
                }
                is ApiResult.Failure -> {
                    findViewById<PullToRefreshRecyclerView>(R.id.recycler_view_history_detail).pullableRecyclerView.showState(2)
                }
            }
        }
    }

    private fun buildItems(response: TaskDetailModel): ArrayList<HistoryDetailModel> {
        val detailModelList = arrayListOf<HistoryDetailModel>()

        // The title is set here from the response's waybill id, and the title view is then
        // initialised a second time.
        setTitle(response.waybillId ?: "")
        initTitleView()
        // 第一栏信息
        val waybillId = response.waybillId ?: ""
        val totalTime = response.totalTime ?: ""
        // The unit is appended even when the distance is missing: a null value gives just "公里".
        val totalDistance = "${response.totalDistance ?: ""}公里"
        val periodTime = response.periodTime ?: ""
        val costDays = daysBetween(response.firstStationEta, response.lastStationEta)
        val cargoInfo = response.cargoInfo?.totalCargoInfo() ?: ""
        detailModelList.add(HistoryDetailHeaderModel(waybillId, totalTime, totalDistance, periodTime, costDays, cargoInfo))
        // 中间站信息
        response.stationList?.forEach { city ->
            val cityName = city.cityName ?: ""
            // The city's cityId is used as the row's city code.
            val cityCode = city.cityId ?: ""
            detailModelList.add(HistoryDetailCitySiteModelModel(cityName, cityCode))
            city.subStations?.forEach { station ->
                val stationWaybillId = response.waybillId ?: ""
                val stationName = station.stationName ?: ""
                val ata = station.ata ?: ""
                val atd = station.atd ?: ""
                val lineSort = station.lineSort ?: ""
                val lineCode = station.lineCode ?: ""
                // A bound reference lets each row call back into this activity with a waybill id
                // and a station code, which opens the route detail screen.
                detailModelList.add(HistoryDetailRouteSiteModelModel(stationWaybillId, stationName, ata, atd, lineSort, lineCode, this::onRouteSiteClick))
            }
        }
        // 异常信息
        response.exceptionInfo?.takeIf(List<TaskDetailExceptionModel>::isNotEmpty)?.also { exceptionInfoModeList ->
            // 将原始对象转换成ExceptionItemViewModel
            val detailExceptionData = exceptionInfoModeList.map { data ->
                val type = data.type ?: ""
                val desc = data.desc ?: ""
                val time = data.time ?: ""
                // A missing status becomes -1.
                val code = data.status ?: -1
                val images = data.imageList ?: emptyList()
                val addrs = data.stationAddress ?: ""
                // Each order adds one entry, and an order without a code adds an empty string, so
                // the list is as long as orderList.
                val trackingCodes = arrayListOf<String>()
                data.orderList?.forEach { order ->
                    val code = order.showOrderCode ?: ""
                    trackingCodes.add(code)
                }
                // Every item starts collapsed; ExceptionExpandBinder flips the flag when the item
                // is toggled.
                val isExpanded = false
                ExceptionItemView.ViewModel(type, desc, time, code, isExpanded, images, addrs, trackingCodes,
                        ExceptionExpandBinder, { imageIndex, viewModel ->
                    // 点击了异常图片
                    val previewPageImages = ArrayList<SealedUri>(viewModel.imageUrls.map { imageUrl -> SealedUri.Url(imageUrl) })
                    // The preview takes its URLs from the view model passed to the callback, not
                    // from the captured images list. It opens over the content root at the tapped
                    // index and is offset by the status bar height.
                    ImagePicker.showPreviewPage(this, android.R.id.content, imageIndex, previewPageImages, DeviceHelper.getStatusBarHeight(this))
                })
            }
            // All exceptions share a single row that wraps one ExceptionInfoView model; a null or
            // empty list adds no row.
            detailModelList.add(HistoryDetailExceptionModel(ExceptionInfoView.ViewModel(detailExceptionData)))
        }
        // footer
        detailModelList.add(HistoryDetailFooterModel())
        // The footer is always added, so the smallest result is a header plus a footer.
        return detailModelList
    }

    private fun onRouteSiteClick(waybillId: String, stationCode: String) {
        RouteDetailActivity.start(this, waybillId, stationCode)
    }

    private fun initView() {
        // This must run before loadDetail, which sends this id.
        waybillId = intent.getStringExtra("waybill_id") ?: ""
        initTitleView()
        findViewById<PullToRefreshRecyclerView>(R.id.recycler_view_history_detail).apply {
            // Pull-to-refresh and load-more are both off, so the retry listener is the only way to
            // load again.
            setAllowRefresh(false)
            setAllowLoad(false)
            pullableRecyclerView.showState(1)
            pullableRecyclerView.setDefaultRetryClickListener(View.OnClickListener {
                loadDetail()
                UatuViewTrackingManager.trackViewOnClick(it)
            })
            // The adapter must exist before loadDetail, because the lateinit field is used by
            // setItems in its callback.
            historyDetailAdapter = HistoryDetailAdapter()
            setAdapter(historyDetailAdapter)
        }
        loadDetail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance does not load anything; it opens the home screen and finishes.
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }
        setContentLayoutRes(R.layout.activity_history_detail)
        setStatusBarTextColor(true)
        initView()
    }

    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        // Only type 401 closes the screen; all other event types are ignored.
        if (eventBean.type == 401) {
            finish()
        }
    }
}
