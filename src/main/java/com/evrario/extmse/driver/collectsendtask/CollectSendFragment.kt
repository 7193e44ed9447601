/*
 * Shows the driver's collect-and-dispatch hub, a screen of tiles that each open a related screen,
 * plus counters of pending collection and dispatch tasks. Counts are fetched in the background
 * each time the screen becomes visible and on pull-to-refresh, and the result either fills two
 * text views or shows a toast. onViewCreated registers the ability listener, wires tile clicks to
 * onClick and sets the refresh handler. onDestroyView unregisters the listener, so the two calls
 * stay paired.
 */
package com.evrario.extmse.driver.collectsendtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.baidu.tts.loopj.AsyncHttpClient
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.cancelation.CancelDeliveryFragment
import com.evrario.extmse.driver.collectsendtask.collection.CollectFragment
import com.evrario.extmse.driver.collectsendtask.delivery.list.DeliveryControlFragment
import com.evrario.extmse.driver.collectsendtask.pack.ui.PackageFragment
import com.evrario.extmse.driver.collectsendtask.truckload.TruckLoadFragment
import com.evrario.extmse.driver.home.trucksealup.TruckSealUpActivity
import com.evrario.extmse.driver.manager.UserAbilityManager
import com.evrario.extmse.driver.manager.UserInfoManager
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.bear.BearPluginFragment
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class CollectSendFragment : BaseFragment(),View.OnClickListener,UserAbilityManager.AbilityChangeListener{

    /**
     * Two ids open the collection screen and two others open the delivery screen. Most branches
     * open the next screen through the parent fragment, cast with as?. If the parent is missing or
     * is not a BaseFragment, the tap opens nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.waitCollectCasesLl,R.id.waitCollectionCountLl -> {
                val parentFragment =(parentFragment as? BaseFragment)
                parentFragment?.let{
                    val collectFragment = CollectFragment.newInstance()
                    it.start(collectFragment)
                }
            }
            R.id.waitDeliveryCasesLl,R.id.waitDeliveryCountLl -> {
                val parentFragment =(parentFragment as? BaseFragment)
                parentFragment?.let{
                    val deliveryControlFragment = DeliveryControlFragment.newInstance()
                    it.start(deliveryControlFragment)
                }
            }
            R.id.truckLoadLl -> { //运输装车
                val parentFragment =(parentFragment as? BaseFragment)
                parentFragment?.let{
                    val truckLoadFragment = TruckLoadFragment.newInstance()
                    it.start(truckLoadFragment)
                }
            }
            R.id.truckSealLl -> { //集装箱口封
                // Unlike the other tiles, seal-up opens a separate activity from the host activity
                // instead of a fragment started on the parent.
                TruckSealUpActivity.start(mActivity,"",1)
            }
            R.id.cancelDeliveryLl -> {
                val parentFragment =(parentFragment as? BaseFragment)
                parentFragment?.let{
                    val deliveryControlFragment = CancelDeliveryFragment.newInstance()
                    it.start(deliveryControlFragment)
                }
            }
            R.id.packLlt ->{
                val parentFragment =(parentFragment as? BaseFragment)
                parentFragment?.let{
                    val fragment = PackageFragment.newInstance()
                    it.start(fragment)
                }
            }
            R.id.temperatureLlt ->{
                val parentFragment =(parentFragment as? BaseFragment)
                parentFragment?.let{
                    // The temperature tile opens a BearPluginFragment with the "reportGeneration"
                    // argument rather than a screen of its own.
                    val fragment = BearPluginFragment.newInstance("reportGeneration")
                    it.start(fragment)
                }
            }
        }

        // Runs after the when for every click, so taps on ids with no branch, or with a null view,
        // are still passed to tracking.
        UatuViewTrackingManager.trackViewOnClick(v)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_collect_send_task,container,false)
    }



    override fun onDestroyView() {
        super.onDestroyView()
        AsyncHttpClient.log.e("CollectSendFragment","onDestroyView")
        // Pairs with addListener in onViewCreated; without it the manager would keep calling back
        // into a fragment whose view is gone.
        UserAbilityManager.removeListener(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Loaded here rather than in onSupportVisible, so the address list is not requested again
        // on every return to this screen.
        UserInfoManager.requestAddressList()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on each visibility, so the status bar styling is reapplied and the abilities and
        // counts are refreshed whenever the user comes back.
        DeviceHelper.setTranslucentStatus(requireActivity())
        setSystemStatusBarPadding(requireView())
        UserAbilityManager.updateUserAbility()
        requestCollectSendCount()

        StatLogger.logStat(requireContext(), "cllctanddlvytaskpg show 收派任务页面曝光")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UserAbilityManager.addListener(this)
        initView()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            requestCollectSendCount()
        }
    }

    private fun requestCollectSendCount() {
        // The dialog is dismissed at the top of the callback, before success or failure is
        // checked, so neither outcome leaves it or the refresh spinner showing.
        showLoadingDialog()
        MultiThreadManager.with(this).execute(
            GetCollectSendCountTask.Param(),
            GetCollectSendCountTask::class.java
        ) {
            dismissLoadingDialog()
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)
                .isRefreshing = false

            when (it.extStatus()) {
                is ApiResult.Success -> {
                    val response = it.response
                    val data = response?.data

                    // A null data or null field shows "0". For example, a success with no data
                    // body sets both counters to 0.
                    requireView().findViewById<TextView>(ViewIds.collectionCountTv).setText(data?.receivedTaskNum ?: "0")
                    requireView().findViewById<TextView>(ViewIds.sendCountTv).setText(data?.dispatchTaskNum ?: "0")
                }
                is ApiResult.Failure -> {
                    // Shows the server's errmsg when there is one; with no response or no message,
                    // the generic network error string is shown instead.
                    ToastFacade.showInfo(it.response?.errmsg ?: getString(R.string.network_link_error))
                }
            }
        }
    }

    private fun initView(){
        // All nine tiles share this fragment as their listener, so onClick must cover each id set
        // here. An id with no branch there is only tracked.
        requireView().findViewById<LinearLayout>(ViewIds.waitCollectCasesLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.waitCollectionCountLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.waitDeliveryCasesLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.waitDeliveryCountLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.truckLoadLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.truckSealLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.cancelDeliveryLl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.packLlt).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.temperatureLlt).setOnClickListener(this)

    }

    override fun onAbilityChanged() {
    }
}
