/*
 * Shows the stops of one waybill route in a list that cannot be refreshed or paged. newInstance
 * puts the waybill id, line sort and a button flag into the arguments. onCreateView reads the id
 * and sort back, using an empty string when either is missing. onViewCreated then sets up the
 * views and the adapter before starting a background RouteDetailTask, whose result fills the
 * adapter, so initViews must run before loadRouteDetail.
 */
package com.evrario.extmse.driver.home.routedetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.getStatusBarHeight
import com.evrario.extmse.driver.base.setStatusBarTextColor
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.home.RouteDetailTask
import com.evrario.lib.multithreading.MultiThreadManager
import kotlinx.android.synthetic.main.fragment_route_detail.*
import app.toast.ToastFacade

class RouteDetailFragment : BaseFragment() {

    companion object Factory {

        /**
         * @param wayBillID 路单id
         */
        fun newInstance(wayBillID: String, lineSort:String, hasButton: Boolean) = RouteDetailFragment().apply {

            val bundle = Bundle()
            bundle.putString("WayBillId", wayBillID)
            bundle.putString("LineSort", lineSort)
            bundle.putBoolean("HasButton", hasButton)
            this.arguments = bundle
        }
    }

    // 路单ID
    private lateinit var wayBillId:String
    private lateinit var lineSort:String

    private lateinit var mAdapter:RouteDetailAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // These must be read before loadRouteDetail runs, because that method builds the task
        // parameters from them.
        wayBillId = arguments?.getString("WayBillId")?:""
        lineSort = arguments?.getString("LineSort")?:""
        arguments?.getBoolean("HasButton")
        return inflater.inflate(R.layout.fragment_route_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        loadRouteDetail()

    }

    private fun initViews() {
        // The status bar spacer is sized to the real status bar height, and dark status bar text
        // is turned on; onDestroy turns it off again.
        statusView?.layoutParams?.height = mActivity.getStatusBarHeight()
        mActivity.setStatusBarTextColor(true)

        btnBack?.setOnClickListener { view -> onBackClick(view) }

        recyclerView?.apply {
            setAllowRefresh(false)
            setAllowLoad(false)
            // mAdapter is lateinit and is assigned only when recyclerView exists; the task
            // callback and onDestroy both depend on it.
            mAdapter = RouteDetailAdapter(mActivity).also {
                setAdapter(it)
            }
        }
    }

    private fun loadRouteDetail() {

        showLoadingDialog()

        // The callback always dismisses the loading dialog first. On success, a null response or
        // null data leaves the list unchanged. On failure, the server's errmsg is shown, or a
        // generic refresh-failed message when it is absent.
        MultiThreadManager.with(this).execute(RouteDetailTask.Params(wayBillId, lineSort), RouteDetailTask::class.java){ task ->
            dismissLoadingDialog()
            when(task.extStatus()) {
                is ApiResult.Success -> {
                    task.response?.data?.also {
                        mAdapter.setData(it)
                    }
                }
                is ApiResult.Failure -> {
                    ToastFacade.showError(task.response?.errmsg ?: getString(R.string.data_refreshing_failed))
                }
            }
        }
    }

    /**
     * Inside RouteDetailActivity the back button closes the whole activity; in any other host it
     * only pops this fragment.
     */
    private fun onBackClick(view:View) {
        if (mActivity is RouteDetailActivity) {
            mActivity.finish()
        } else {
            pop()
        }
    }

    /**
     * The system back press always pops this fragment, even inside RouteDetailActivity, and
     * reports the press as handled.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The try block swallows any exception, including the one thrown when mAdapter was never
        // assigned, so cleanup cannot crash teardown.
        try {
            mAdapter.release()
            mActivity?.setStatusBarTextColor(false)
        } catch (ex:Exception) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
