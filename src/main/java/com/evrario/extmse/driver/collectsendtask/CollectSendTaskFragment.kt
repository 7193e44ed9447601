/*
 * Shows the driver's collection and dispatch task counts and opens the related task screens. Each
 * time the fragment becomes visible, and on pull-to-refresh, loadCollectSendCount runs a
 * background task. Its callback hides the loading dialog, stops the refresh spinner, and either
 * fills both counters or shows a warning toast. The fragment registers as a scan-enable listener
 * when its view is created and unregisters when the view is destroyed. Tile clicks mostly push
 * sub-screens through the parent fragment, while truck sealing opens an activity.
 */
package com.evrario.extmse.driver.collectsendtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.baidu.tts.loopj.AsyncHttpClient
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.cache.ScanEnableManager
import com.evrario.extmse.driver.collectsendtask.cancelrecord.CancelDeliveryScanFragment
import com.evrario.extmse.driver.collectsendtask.collection.CollectionCasesFragment
import com.evrario.extmse.driver.collectsendtask.delivered.DeliveryCasesFragment
import com.evrario.extmse.driver.collectsendtask.enumswitch.TruckLoadCasesFragment
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackageFragment
import com.evrario.extmse.driver.home.trucksealup.TruckSealUpActivity
import com.evrario.extmse.driver.bear.BearPluginFragment
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class CollectSendTaskFragment : BaseFragment(), View.OnClickListener, ScanEnableManager.ScanEnableListener {

    /**
     * Every tile sends its clicks to onClick, which dispatches by view id, so a new tile needs
     * both a listener here and a matching branch there.
     */
    private fun initView() {
        requireView().findViewById<View>(ViewIds.waitCollectCasesLl).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.waitCollectionCountLl).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.waitDeliveryCasesLl).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.waitDeliveryCountLl).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.truckLoadLl).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.truckSealLl).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.cancelDeliveryLl).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.packLlt).setOnClickListener(this)
        requireView().findViewById<View>(ViewIds.temperatureLlt).setOnClickListener(this)
    }

    private fun loadCollectSendCount() {
        // The dialog is dismissed as the first step of the callback, so it closes whatever the
        // request returns.
        showLoadingDialog()
        MultiThreadManager.with(this).execute(GetCollectSendCountTask.Param(), GetCollectSendCountTask::class.java) { task: GetCollectSendCountTask ->
            dismissLoadingDialog()
            // The spinner is reset on every load, not only on loads started by a swipe.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).isRefreshing =false
            // Only Success and Failure are handled, so any other result changes no counter and
            // shows no toast.
            val result = task.toExtStatus()
            if (result is ApiResult.Success) {
                val data = task.response?.data
                // A missing payload or field shows "0"; for example, a null data object sets both
                // counters to "0".
                requireView().findViewById<TextView>(ViewIds.collectionCountTv).text = data?.receivedTaskNum ?: "0"
                requireView().findViewById<TextView>(ViewIds.sendCountTv).text =
                        data?.dispatchTaskNum ?: "0"
            } else if (result is ApiResult.Failure) {
                // The server's error message is preferred, and the generic network string is used
                // only when it is absent.
                ToastFacade.showWarning(
                        task.response?.errmsg
                                ?: getString(R.string.network_link_error))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collect_send_task, container, false)
    }

    /**
     * Districts are loaded once at lazy initialization rather than on every return to the screen.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        CacheManager.loadDistricts()
    }

    /**
     * This runs on every return to the screen, so the scan flag and counts are fetched again each
     * time.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        DeviceHelper.setTranslucentStatus(requireActivity())
        setSystemStatusBarPadding(requireView())
        ScanEnableManager.fetchScanEnable()
        loadCollectSendCount()
        StatLogger.logStat(requireContext(), "cllctanddlvytaskpg show 收派任务页面曝光")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This pairs with removeListener in onDestroyView, so each view lifetime holds exactly one
        // registration.
        ScanEnableManager.addListener(this)
        initView()
        // A swipe reuses the same loader, so the loading dialog also appears during a
        // pull-to-refresh.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            loadCollectSendCount()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AsyncHttpClient.log.e("CollectSendFragment", "onDestroyView")
        ScanEnableManager.removeListener(this)
    }

    override fun onChanged() {
    }

    /**
     * If the parent is not a BaseFragment, the safe cast yields null and no screen opens, although
     * the click is still tracked.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.waitCollectCasesLl, R.id.waitCollectionCountLl -> (parentFragment as? BaseFragment)?.start(CollectionCasesFragment.newInstance())
            R.id.waitDeliveryCasesLl, R.id.waitDeliveryCountLl -> (parentFragment as? BaseFragment)?.start(DeliveryCasesFragment.newInstance())
            R.id.truckLoadLl -> (parentFragment as? BaseFragment)?.start(TruckLoadCasesFragment.newInstance())
            R.id.truckSealLl -> TruckSealUpActivity.start(mActivity, "", 1)
            R.id.cancelDeliveryLl -> (parentFragment as? BaseFragment)?.start(CancelDeliveryScanFragment.create())
            R.id.packLlt -> (parentFragment as? BaseFragment)?.start(PackageFragment.newInstance())
            R.id.temperatureLlt -> (parentFragment as? BaseFragment)?.start(BearPluginFragment.newInstance("reportGeneration"))
        }
        // Tracking runs for every click, including a null view or an id no branch matches.
        UatuViewTrackingManager.trackViewOnClick(v)
    }

    companion object {

    }

}
