/*
 * Shows a full-screen dialog with the route order of one waybill, loaded from the server each time
 * it opens. Construction inflates the layout and attaches an empty RouteListAdapter that passes
 * item clicks to the caller's listener. show() sizes the window, displays it and then starts
 * RouteListTask for wayBillId. The task's callback either renders the returned SortModel into the
 * header texts and the list, or toasts a warning. The list is then scrolled to the model's
 * needShowPos, which relies on the adapter that initViews has already attached.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.RouteListAdapter
import com.evrario.extmse.driver.home.RouteListTask
import com.evrario.extmse.driver.home.TimeUtil
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.RouteModel
import com.evrario.extmse.driver.model.SortModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.resources.ResourceUtils
import app.toast.ToastFacade

/**
 * wayBillId selects what RouteListTask fetches, and currentSort is handed to the adapter together
 * with the loaded data.
 */
class RouteListDialog(context: Activity, private val wayBillId: String, private val currentSort: String, private val onItemClickListener: OnItemClickListener): Dialog(context, R.style.Dialog) {

    /**
     * Activity-typed copy of the constructor's context, passed to MultiThreadManager.with when the
     * request starts.
     */
    private val activity: Activity = context

    interface OnItemClickListener {
        fun onItemClick(position: Int, routeModel: RouteModel?)
    }

    init {
        // Must run before initViews sets the content view, because Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews()
    }

    override fun dismiss() {
        // The guard keeps a second dismiss, such as a repeated close tap, from reaching Dialog.
        if(!isShowing) return
        super.dismiss()
    }

    override fun show() {
        // Returning early also keeps a second RouteListTask from starting while the dialog is
        // already open.
        if (isShowing) {
            return
        }
        window!!.let { window ->
            val lp = window.attributes
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
            // The request starts only after the dialog is visible, so every fresh show reloads the
            // route.
            super.show()
            requestSortInfo()
        }
    }

    private fun requestSortInfo() {
        MultiThreadManager.with(activity)
            .execute(RouteListTask.Params(wayBillId), RouteListTask::class.java) { requestTask ->
                when (requestTask.toExtStatus()) {
                    is ApiResult.Success -> {
                        // The cast is unchecked, and a null response or null data sends
                        // renderSortModel to its warning branch.
                        val response = requestTask.response as MotherResultModel<SortModel>?
                        val model = response?.data
                        renderSortModel(model)
                    }
                    is ApiResult.Failure -> {
                        // The server's errmsg is shown when present, otherwise the generic
                        // request_failed text.
                        val response = requestTask.response as MotherResultModel<SortModel>?
                        ToastFacade.showWarning(response?.errmsg ?: ResourceUtils.getString(R.string.request_failed))
                    }
                }
            }
    }

    private fun renderSortModel(routeData: SortModel?) {
        if (routeData != null) {
            // Runs on the model before any of its fields are read or it is handed to the adapter.
            routeData.generateRouteData()

            findViewById<TextView>(ViewIds.tvRouteLineCode).text = "${ResourceUtils.getString(R.string.route_order_overview)}\n" +
                    "${ResourceUtils.getString(R.string.waybill_id)}：${routeData.wayBillId}"

            // expectTime is in seconds, so "90" becomes 90000 ms for formatDuration; null or
            // non-numeric text shows "-".
            val etaLong = routeData.expectTime?.toLongOrNull()
            if(etaLong != null) {
                findViewById<TextView>(ViewIds.tvExpectTime).text = TimeUtil.formatDuration(etaLong * 1000)
            }else{
                findViewById<TextView>(ViewIds.tvExpectTime).text = "-"
            }
            // Same fallback for distance, which formatDistance receives unscaled.
            val distanceLong = routeData.expectDistance?.toLongOrNull()
            if(distanceLong != null) {
                findViewById<TextView>(ViewIds.tvExpectDistance).text = TimeUtil.formatDistance(distanceLong)
            }else{
                findViewById<TextView>(ViewIds.tvExpectDistance).text = "-"
            }
            (findViewById<PullToRefreshRecyclerView>(ViewIds.routeList)?.adapter as RouteListAdapter).updateData(routeData, currentSort, true)

            // The offset places the needShowPos row a third of the way down the list, for example
            // 300 px for a 900 px list; 300 is also used when the view isn't found.
            val location = (findViewById<RelativeLayout>(ViewIds.routeList))?.height?.div(3) ?: 300
            (findViewById<PullToRefreshRecyclerView>(ViewIds.routeList)?.pullableRecyclerView?.recyclerView?.layoutManager
                    ?: throw NullPointerException("null cannot be cast to non-null type androidx.recyclerview.widget.LinearLayoutManager")).let {
                (it as LinearLayoutManager).scrollToPositionWithOffset(
                    routeData.needShowPos, location)
            }
        } else {
            ToastFacade.showWarning(ResourceUtils.getString(R.string.request_failed))
        }
    }

    /**
     * Runs once from init, and the adapter set here is the one renderSortModel later casts back
     * and fills.
     */
    private fun initViews() {
        setContentView(View.inflate(context, R.layout.view_route_list_dialog, null))
        // Touching outside doesn't close the dialog, so the close button is the on-screen way out.
        setCanceledOnTouchOutside(false)

        findViewById<PullToRefreshRecyclerView>(ViewIds.routeList)?.apply {
            // Pull-to-refresh and load-more are off, so the list changes only through
            // renderSortModel.
            setAllowRefresh(false)
            setAllowLoad(false)
            setAdapter(RouteListAdapter(onItemClickListener))
        }

        findViewById<ImageView>(ViewIds.btnClose).setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
