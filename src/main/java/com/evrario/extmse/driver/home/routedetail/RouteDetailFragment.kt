/*
 * Shows the detail of one route. onCreateView reads the waybill id and line sort from the
 * arguments and inflates the layout. onViewCreated sizes the status bar spacer, wires the back
 * button and sets up a non-refreshing list with a RouteDetailAdapter, and only then starts the
 * load, because the load callback uses mAdapter, which setupViews initializes. The load runs
 * RouteDetailTask through MultiThreadManager behind a loading dialog, then passes the returned
 * model to the adapter or shows the server message as a toast.
 */
package com.evrario.extmse.driver.home.routedetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.solrodor.commonui.widget.recyclerview.PullToRefreshRecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getStatusBarHeight
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.RouteDetailTask
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.RouteDetailModel
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class RouteDetailFragment : BaseFragment() {
    private lateinit var wayBillId: String
    private lateinit var lineSort: String
    private lateinit var mAdapter: RouteDetailAdapter
    private fun loadRouteDetail() {
        showLoadingDialog()
        MultiThreadManager.with(this@RouteDetailFragment).execute(RouteDetailTask.Params(wayBillId, lineSort), RouteDetailTask::class.java) { task ->
            dismissLoadingDialog()
            // The dialog is dismissed for every result before the status is checked.
            when (task.toExtStatus()) {
                is ApiResult.Success -> {
                    (task.response as MotherResultModel<RouteDetailModel>?)?.data?.let {
                        mAdapter.setRouteDetail(it)
                    }
                }
                is ApiResult.Failure -> {
                    // Falls back to the generic refresh-failed string when the response or its
                    // errmsg is null.
                    val errMsg = (task.response as MotherResultModel<RouteDetailModel>?)?.errmsg ?: getString(R.string.data_refreshing_failed)
                    ToastFacade.showWarning(errMsg)
                }
            }
        }
    }

    companion object Factory {
        fun newInstance(wayBillID: String, lineSort: String, hasButton: Boolean): RouteDetailFragment {
            val fragment = RouteDetailFragment()
            val bundle = Bundle().apply {
                putString("WayBillId", wayBillID)
                putString("LineSort", lineSort)
                putBoolean("HasButton", hasButton)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun setupViews() {
        // Sizes the spacer to the status bar height, so the content starts below the status bar.
        view?.findViewById<View>(ViewIds.statusView)?.layoutParams?.let { params ->
            params.height = mActivity.getStatusBarHeight()
        }
        mActivity.setStatusBarTextColor(true)
        view?.findViewById<ImageView>(ViewIds.btnBack)?.setOnClickListener {
            // When this fragment is hosted by RouteDetailActivity, back closes the activity.
            // Otherwise it pops this fragment.
            if (mActivity is RouteDetailActivity) {
                mActivity?.finish()
            } else {
                pop()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        view?.findViewById<PullToRefreshRecyclerView>(ViewIds.recyclerView)?.let { recyclerView ->
            recyclerView.setAllowRefresh(false)
            recyclerView.setAllowLoad(false)
            mAdapter = RouteDetailAdapter(mActivity)
            recyclerView.setAdapter(mAdapter)
        }
    }


    /**
     * The back key pops this fragment and reports the event as handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments become empty strings instead of failing here.
        wayBillId = arguments?.getString("WayBillId") ?: ""
        lineSort = arguments?.getString("LineSort") ?: ""
        @Suppress("UNUSED_VARIABLE")
        val hasButton = arguments?.getBoolean("HasButton")
        return inflater.inflate(R.layout.fragment_route_detail, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // mAdapter is lateinit and stays unset if the recycler view was never found. Reading it
        // then throws, and because the exception is swallowed, the status bar reset on the next
        // line is skipped as well.
        try {
            mAdapter.release()
            mActivity?.setStatusBarTextColor(false)
        }catch (e: Exception){
            // ignore
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadRouteDetail()
    }
}
