/*
 * Lets a driver find a transport task by scanning a code with the camera or typing it in, after
 * picking which kind of code it is (box number, order number or SfOrderNum). Codes arrive through
 * the scanner's completion callback, through onScanned, or through the manual-input dialog, and
 * all three call search, which runs GetWaybillIdTask in the background. The searchType field is
 * the shared state: the tab clicks set it, and each query reads it. On success this page pops
 * itself and opens a task or history screen chosen by the waybill status. On failure it plays an
 * error sound and shows the message.
 */
package com.evrario.extmse.driver.home.searchtask

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.CurrentTaskFragment
import com.evrario.extmse.driver.home.tasklist.deliveringtasklist.currenttask.UnStartTaskFragment
import com.evrario.extmse.driver.model.MotherResultModel
import com.evrario.extmse.driver.model.WaybillModel
import com.evrario.extmse.driver.model.WaybillStatus
import com.evrario.extmse.driver.usercenter.history.detail.HistoryDetailActivity
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

/**
 * Implements ScanListener so the scanner can also push codes through onScanned, in addition to the
 * onScanComplete callback passed when the scanner is launched.
 */
class SearchTaskFragment : BaseFragment(), ScanFragment.ScanListener {
    /**
     * Stays null until initScanner runs, and every use goes through ?., so calls made before the
     * scanner exists do nothing.
     */
    private var scanner: ScanFragment? = null;

    /**
     * Sent as searchType.value with every query and read when the manual dialog builds its tip.
     * The BoxNum default matches the tip text that initScanner sets first.
     */
    private var searchType = SearchType.BoxNum

    companion object {
        /**
         * Does nothing when the activity is not a BaseActivity, because the as? cast yields null.
         */
        fun launch(activity: Activity) {
            (activity as? BaseActivity)?.startFragment(SearchTaskFragment())
        }
    }

    /**
     * Takes the same path as a successful scan in onScanComplete.
     */
    override fun onScanned(scanCode: String) {
        search(scanCode)
    }

    /**
     * Consumes the back press: it pops this fragment and returns true so no other back handling
     * runs.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_search_task, container, false)
    }

    /**
     * Unregisters before super so the scanner no longer calls back into this fragment once its
     * view is gone.
     */
    override fun onDestroyView() {
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The !! throws if the fragment has no context when it becomes visible.
        StatLogger.logStat(context!!, "searchtransportingtaskpg show 扫码查找运输任务页面曝光")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
    }

    /**
     * Must run after the view exists, because initAction and initScanner look up views through
     * requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
        initScanner()
        initAction()
    }

    private fun initScanner() {
        // Scan box width scaled from a 375dp-wide design where it is 340dp
        val screenWidth = DensityUtils.px2dp(requireContext(), ScreenUtils.getScreenWidth(context))
        val scanBoxWidth = Math.round((screenWidth * 1F / 375) * 340)

        val builder = ScannerOptions.Builder()
        builder.setTipText("")
        // The frame width follows the screen width, while its height stays fixed at 130.
        builder.setFrameRatio(scanBoxWidth.toFloat(), 130F)
        builder.setScanRectWidth(108F)
        builder.setLaserThickness(4F)
        builder.setClearMenuTypes(true)
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        builder.setFrameColor(resources.getColor(R.color.color_00aeff))
        builder.setCornerLength(26F)

        // Places the scanner inside scannerContainer. A null result stays null; a non-null result
        // that is not a ScanFragment makes the cast throw.
        scanner = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            builder.build(),
            ::onScanComplete
        ) as ScanFragment?
        scanner?.addScanListener(this)

        // The initial tip matches the default BoxNum search type.
        requireView().findViewById<TextView>(ViewIds.emptyTipTv).text =
            getString(R.string.search_running_task_by_scan_box)
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Each of the three tabs follows the same pattern: show its own underline and hide the
        // other two, make its text white and the others gray, swap the tip, then set searchType.
        requireView().findViewById<TextView>(ViewIds.boxNumTv).setOnClickListener {
            StatLogger.logStat(
                context!!, "searchtransporttaskpg.boxcode click 查找运输任务页-点击箱号"
            )
            requireView().findViewById<View>(ViewIds.boxNumTvLineView).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.orderNumTvLineView).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.sfOrderNumTvLineView).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.boxNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.white
                )
            )
            requireView().findViewById<TextView>(ViewIds.orderNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.sfOrderNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.emptyTipTv).text =
                getString(R.string.search_running_task_by_scan_box)
            // After this, scans and manual entries are queried as box numbers until another tab is
            // tapped.
            searchType = SearchType.BoxNum
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<TextView>(ViewIds.orderNumTv).setOnClickListener {
            StatLogger.logStat(
                context!!, "searchtransporttaskpg.order click 查找运输任务页-点击订单号"
            )
            requireView().findViewById<View>(ViewIds.boxNumTvLineView).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.orderNumTvLineView).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.sfOrderNumTvLineView).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.orderNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.white
                )
            )
            requireView().findViewById<TextView>(ViewIds.boxNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.sfOrderNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.emptyTipTv).text =
                getString(R.string.search_running_task_by_scan_order)
            // After this, codes are queried as order numbers.
            searchType = SearchType.OrderNum
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<TextView>(ViewIds.sfOrderNumTv).setOnClickListener {
            StatLogger.logStat(
                context!!, "searchtransporttaskpg.sforder click 查找运输任务页-点击顺丰单号"
            )
            requireView().findViewById<View>(ViewIds.boxNumTvLineView).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.orderNumTvLineView).visibility = View.GONE
            requireView().findViewById<View>(ViewIds.sfOrderNumTvLineView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.boxNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.orderNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.color_bbbbbb
                )
            )
            requireView().findViewById<TextView>(ViewIds.sfOrderNumTv).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.white
                )
            )
            requireView().findViewById<TextView>(ViewIds.emptyTipTv).text =
                getString(R.string.search_running_task_by_scan_sf_order)
            // After this, codes are queried as SfOrderNum values.
            searchType = SearchType.SfOrderNum
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // On devices with a laser bargun the flashlight toggle is hidden and gets no click
        // listener.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                // The listener's view is this same TextView, so it.isSelected below reads the
                // value that was just flipped.
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected =
                    !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                // The torch follows the selected state. The label shows what the next tap will do.
                scanner?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text =
                    getString(if (it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        requireView().findViewById<TextView>(ViewIds.inputTv).setOnClickListener {
            // Scanning pauses while the dialog is open. Both dialog buttons resume it.
            scanner?.onPause()

            // The prompt follows the search type chosen when the input button was tapped.
            val tip = when (searchType) {
                SearchType.BoxNum -> getString(R.string.input_box_num_manually)
                SearchType.OrderNum -> getString(R.string.input_order_num_manually)
                SearchType.SfOrderNum -> getString(R.string.input_sf_order_num_manually)
            }

            // This dialog carries input buttons whose callbacks receive the typed text.
            val builder = DialogHelper.createLoading(mActivity)
            builder.setMessage(tip)

            builder.addButton(
                ButtonInputWrapper(
                    getString(R.string.app_business_cancel),
                    ButtonStatus.Grey,
                    { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                        // Cancel only closes the dialog and resumes scanning, so no query is made.
                        scanner?.onResume()
                    })
            )

            builder.addButton(
                ButtonInputWrapper(
                    getString(R.string.confirm_sure),
                    ButtonStatus.Default,
                    { dialog, input ->
                        dialog.dismissAllowingStateLoss()
                        // A null input becomes an empty string and is still queried.
                        search(input ?: "")
                        scanner?.onResume()
                    }
                )
            )

            builder.build().showDialogSafely()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * An error plays the error sound and shows a 2000 ms toast. Both outcomes restart the preview
     * after 2000 ms, and the method always returns false.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanSuccess -> {
                search(result.code)
            }
            is ScanResultType.ScanError -> {
                context?.let { playRawAudio(it, R.raw.scan_error) }
                ToastFacade.showInfo(
                    getString(R.string.scanning_failed), 2000
                )
            }
        }
        // The preview restart also follows a successful scan, while the query for it runs in the
        // background.
        scanner?.restartPreviewAfterDelay(2000L)
        return false
    }

    /**
     * Every code source goes through here, so the query always uses the current searchType.
     */
    private fun search(code: String) {
        queryWaybill(code)
    }

    private fun queryWaybill(code: String) {
        // The loading dialog is shown before the request and dismissed first in the callback,
        // whichever way the request ends.
        showLoadingDialog()
        // The task params carry the raw code and the wire value of the current search type.
        MultiThreadManager.with(this)
            .execute(
                GetWaybillIdTask.Params(code, searchType.value),
                GetWaybillIdTask::class.java
            ) {
                dismissLoadingDialog()
                // toExtStatus sorts the response into ApiResult.Success or ApiResult.Failure.
                val result = it.toExtStatus()
                when (result) {
                    is ApiResult.Success -> {
                        // Beeps and pops this search page before opening the result screen from
                        // the host activity.
                        playRawAudio(context!!, R.raw.beep)
                        pop()
                        // A null response gives null data, which falls through to the else branch.
                        val resultModel = it.response as MotherResultModel<WaybillModel>?
                        val data = resultModel?.data
                        // An unstarted waybill opens UnStartTaskFragment. A started or
                        // partlyFinished one opens CurrentTaskFragment with its sort. Any other
                        // status, or missing data, opens HistoryDetailActivity.
                        when (data?.waybillStatus) {
                            WaybillStatus.unstarted -> {
                                (activity as? BaseActivity)?.startFragment(
                                    UnStartTaskFragment.newInstance(data?.waybillId ?: "")
                                )
                            }
                            // data is non-null here because its status matched a non-null value,
                            // so data!! cannot throw on this branch.
                            WaybillStatus.started, WaybillStatus.partlyFinished -> {
                                (activity as? BaseActivity)?.startFragment(
                                    CurrentTaskFragment.newInstance(
                                        data?.waybillId ?: "",
                                        data!!.sort
                                    )
                                )
                            }
                            else -> {
                                // When the fragment has no activity by this point, nothing is
                                // opened.
                                activity?.let { activity ->
                                    HistoryDetailActivity.start(
                                        activity, data?.waybillId ?: ""
                                    )
                                }
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        // On failure the page stays open, so the user can scan or type another
                        // code.
                        playRawAudio(context!!, R.raw.scan_error)
                        ToastFacade.showInfo(result.errMsg)
                    }
                }
            }
    }
}
