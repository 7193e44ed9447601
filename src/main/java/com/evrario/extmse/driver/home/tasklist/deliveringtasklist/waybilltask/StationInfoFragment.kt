/*
 * Shows a waybill station's name and its load and unload details in a list. newInstance stores the
 * waybill id, sort and station name as arguments, and the private getters read them back. Once the
 * view exists, initView fills the header, then requestOrderInfo runs OrderInfoTask behind a
 * loading dialog and, on success, toggles the load and unload labels and hands the model to a
 * LoadInfoAdapter. The fragment stays registered with EventPoster from onCreate to onDestroy.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.event.EventBean
import com.evrario.extmse.driver.home.OrderInfoTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.WaybillOrderInfoModel
import app.extensions.getStatusBarHeight
import app.extensions.height
import app.extensions.sf
import app.extensions.wrapActivity
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.LoadInfoAdapter
import com.evrario.lib.multithreading.MultiThreadManager
import kotlinx.android.synthetic.main.fragment_station_info.*
import org.greenrobot.eventbus.Subscribe

class StationInfoFragment : BaseFragment() {

    /**
     * Read from the arguments on each access; a missing bundle or key yields an empty string.
     */
    private val stationName: String
        get() = arguments?.getString("stationName") ?: ""

    private val waybillId: String
        get() = arguments?.getString("waybillId") ?: ""

    private val waybillSort: String
        get() = arguments?.getString("waybillSort") ?: ""

    private fun initView() {
        // Size the placeholder view to the status bar
        statusView.sf().height(mActivity.wrapActivity().getStatusBarHeight())
        // Closing pops this fragment.
        btnClose.setOnClickListener { pop() }
        stationTv.text = stationName
    }

    private fun requestOrderInfo() {
        showLoadingDialog()
        MultiThreadManager.with(this).execute(OrderInfoTask.Params(waybillId, waybillSort), OrderInfoTask::class.java) {
            // Runs before the result is inspected, so the dialog closes on success and failure
            // alike.
            dismissLoadingDialog()
            when (it.extStatus()) {
                is ApiResult.Success -> {
                    // A null response or null data returns early, leaving both labels and the list
                    // as they were.
                    val model = (it.response as MotherResultModel<WaybillOrderInfoModel>?)?.data ?: return@execute
                    // A label is hidden when its value is null or empty, e.g. an empty load with a
                    // non-empty unload hides loadTv and shows unloadTv.
                    loadTv.visibility =
                        if (model.load?.takeUnless { it.isEmpty() } == null) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    unloadTv.visibility =
                        if (model.unload?.takeUnless { it.isEmpty() } == null) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    updateLoadInfo(model)
                }
                is ApiResult.Failure -> {
                }
            }
        }
    }

    private fun updateLoadInfo(model: WaybillOrderInfoModel) {
        // The safe call skips the update if the view lookup gives null.
        loadInfoList?.run {
            setAllowLoad(false)
            setAllowRefresh(false)
            // A fresh adapter is created on each call, replacing any earlier one.
            adapter = LoadInfoAdapter()
            (this.adapter as LoadInfoAdapter).setOrderModel(model)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_station_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requestOrderInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the bus stops holding the fragment once it
        // is destroyed.
        EventPoster.register(this)
    }

    override fun onDestroy() {
        EventPoster.unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onReceiveMessage(event: EventBean) {
        event.type
    }

    companion object {
        /**
         * Keeping the values in the argument bundle lets them survive the system recreating the
         * fragment.
         */
        fun newInstance(waybillId: String, waybillSort: String, stationName: String): StationInfoFragment {
            val fragment = StationInfoFragment()
            fragment.arguments = Bundle().apply {
                this.putString("waybillId", waybillId)
                this.putString("waybillSort", waybillSort)
                this.putString("stationName", stationName)
            }
            return fragment
        }
    }
}
