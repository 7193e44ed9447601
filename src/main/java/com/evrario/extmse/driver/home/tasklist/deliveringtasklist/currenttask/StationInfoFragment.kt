/*
 * Shows the load and unload lists of one station for a waybill. newInstance stores waybillId,
 * waybillSort and stationName as arguments, and the getters read them back, falling back to an
 * empty string. Once the view exists, initView sizes the status-bar spacer and wires the close
 * button. fetchOrderInfo then runs OrderInfoTask behind a loading dialog and, on success, hands
 * the model to a LoadInfoAdapter. Event registration spans onCreate to onDestroy.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask

import app.extensions.getStatusBarHeight
import app.extensions.height
import app.extensions.sf
import app.extensions.wrapActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.home.OrderInfoTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.WaybillOrderInfoModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager


import org.greenrobot.eventbus.Subscribe

class StationInfoFragment : BaseFragment() {

    private fun initView() {
        // Sets the spacer's height to the status bar height so the content starts below the bar.
        requireView().findViewById<View>(ViewIds.statusView).sf().height(mActivity.wrapActivity().getStatusBarHeight())
        requireView().findViewById<TextView>(ViewIds.btnClose).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(ViewIds.stationTv).text = stationName

    }

    private val stationName: String
        get() = arguments?.getString("stationName") ?: ""

    private val waybillId: String
        get() = arguments?.getString("waybillId") ?: ""

    private val waybillSort: String
        get() = arguments?.getString("waybillSort") ?: ""

    private fun showOrderInfo(model: WaybillOrderInfoModel?) {
        // The safe view call skips the update when the view is already gone by the time the task
        // returns. Pull-to-load and refresh are both disabled, since the data is fetched only
        // once.
        view?.findViewById<PullToRefreshRecyclerView>(ViewIds.loadInfoList)?.apply {
            setAllowLoad(false)
            setAllowRefresh(false)
            this.adapter = LoadInfoAdapter()
            (this.adapter as LoadInfoAdapter).setOrderModel(model)
        }
    }

    private fun fetchOrderInfo() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(OrderInfoTask.Params(waybillId, waybillSort), OrderInfoTask::class.java) {
            dismissLoadingDialog()
            // The dialog is dismissed before branching, so a failure just ends with nothing shown.
            when (it.toExtStatus()) {
                is ApiResult.Failure -> {

                }
                is ApiResult.Success -> {
                    (it.response as MotherResultModel<WaybillOrderInfoModel>?)?.data?.also {
                        // A marker is hidden for a null or empty list, while the adapter still
                        // adds a row for an empty but non-null list.
                        requireView().findViewById<ImageView>(ViewIds.loadTv).visibility = if (it.load.isNullOrEmpty()) View.GONE else View.VISIBLE
                        requireView().findViewById<ImageView>(ViewIds.unloadTv).visibility = if (it.unload.isNullOrEmpty()) View.GONE else View.VISIBLE
                        showOrderInfo(it)
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so events can arrive while the view is destroyed
        // but the fragment is kept.
        EventPoster.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_station_info, container, false)

    override fun onDestroy() {
        EventPoster.unregister(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onReceiveMessage(eventBean: EventBean) {
        when (eventBean.type) {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Both calls use requireView, so they can only run here, after the view has been created.
        fetchOrderInfo()
    }

    companion object {
        /**
         * These argument keys must match the ones the getters read, or the getters fall back to
         * empty strings.
         */
        fun newInstance(waybillId: String, waybillSort: String, stationName: String): StationInfoFragment {
            return StationInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("waybillId", waybillId)
                    putString("waybillSort", waybillSort)
                    putString("stationName", stationName)
                }
            }
        }
    }

}
