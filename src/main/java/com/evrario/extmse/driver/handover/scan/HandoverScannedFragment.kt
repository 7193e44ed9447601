/*
 * Hosts a camera scanner above two child tabs, fetch and handover, and routes scanned or typed
 * codes to the visible tab. onViewCreated runs initView before setupScanner. initView installs the
 * title click listeners. setupScanner launches the scanner and then picks the starting tab from
 * the entry type in the arguments. Codes arrive through onScanComplete, the ScanListener callback
 * onScanned and the manual input dialog, and all three end in dispatchScanCode. Back presses from
 * the system or the scanner go to getOnBackPressSupport, which may ask for confirmation before
 * finishPage closes the activity.
 */
package com.evrario.extmse.driver.handover.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.plate.HandOverScanFragment
import com.evrario.extmse.driver.handover.scan.createtask.CreateTaskFragment
import com.evrario.extmse.driver.scan.ScanTaskType
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.extensions.getScreenWidth
import app.extensions.getStatusBarHeight
import app.extensions.isVisible
import app.extensions.gone
import app.extensions.height
import app.extensions.visible
import app.extensions.sf
import app.extensions.wrapActivity
import kotlinx.android.synthetic.main.fragment_handover_scanned.*

private const val ARG_SCAN_ENTRY_TYPE = "ARG_SCAN_ENTRY_TYPE"

/**
 * 揽件&交接-Tab fragment
 */
internal class HandoverScannedFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Null until setupScanner launches it; every use goes through ?., so calls made before then do
     * nothing.
     */
    private var scanner: ScanFragment? = null
    /**
     * Both children are created along with this fragment, so the visibility checks in
     * dispatchScanCode and getOnBackPressSupport look at the same instances that are loaded into
     * containerFl.
     */
    private val fetchFragment = HandOverScanFragment.create()
    private val handoverFragment = CreateTaskFragment.newInstance()

    companion object {
        // The type is kept in the arguments bundle rather than a field, so getEntryType can read
        // it again after the fragment is recreated.
        fun newInstance(type: ScanTaskType): HandoverScannedFragment {
            val instance = HandoverScannedFragment()
            val args = Bundle()
            args.putSerializable(ARG_SCAN_ENTRY_TYPE, type)
            instance.arguments = args
            return instance
        }
    }

    /**
     * Codes that the scanner pushes to listeners registered with addScanListener take the same
     * route as camera results.
     */
    override fun onScanned(scanCode: String) {
        dispatchScanCode(scanCode)
    }

    /**
     * 根据入参显示揽件/交接标题，并切换到对应的Tab
     *
     * @param fetchEnabled 是否启用揽件
     * @param handoverEnabled 是否启用交接
     */
    private fun updateTaskTitles(fetchEnabled: Boolean, handoverEnabled: Boolean) {
        if (fetchEnabled) {
            fetchTaskTitleTv.sf().visible()
        }
        if (handoverEnabled) {
            handoverTitleTv.sf().visible()
        }

        // A Handover entry gives index 1 and a GetTask entry gives index 0; the index chooses
        // among the fragments in the order they are passed below.
        val fragmentIndex = if (!fetchEnabled) 1 else 0

        loadMultipleRootFragment(
                R.id.containerFl,
                fragmentIndex,
                handoverFragment,
                fetchFragment
        )
        // Clicking the title runs the listener set in initView, which sets the alpha, the
        // underline, the shown child and the input or right view, so the header matches the loaded
        // child.
        when (fragmentIndex) {
            0 -> {
                fetchTaskTitleTv.callOnClick()
            }
            1 -> {
                handoverTitleTv.callOnClick()
            }
            else ->{}
        }
    }

    /**
     * Always returns false. A success is dispatched and the preview restarts after 1000; an error
     * only restarts it, after 2000; other result types do nothing.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanSuccess -> {
                dispatchScanCode(result.code)
                scanner?.restartPreviewAfterDelay(1000)
            }

            is ScanResultType.ScanError -> {
                scanner?.restartPreviewAfterDelay(2000)
            }
            else -> {
                return false
            }
        }
        return false
    }


    /**
     * 触发揽件
     * 触发扫描结果
     */
    private fun dispatchScanCode(scanCode: String) {
        // The fetch tab is checked first; if neither child is visible, the code is dropped.
        if (fetchFragment.isVisible) {
            fetchFragment.scanWaybill(scanCode)
        } else if (handoverFragment.isVisible) {
            handoverFragment.onScanResult(scanCode)
        }
    }

    /**
     * 页面进入类型：获取任务/上交任务
     */
    private fun getEntryType(): ScanTaskType {
        val args = arguments
        // Missing arguments and a stored value of another type both fall through to GetTask.
        if (args != null) {
            val entryType = args.getSerializable(ARG_SCAN_ENTRY_TYPE)
            if (entryType is ScanTaskType) {
                return entryType
            }
        }
        // 兜底为GetTask
        return ScanTaskType.GetTask
    }

    private fun setupScanner() {
        val screenWidth = requireActivity().wrapActivity().getScreenWidth()
        // The frame width is scaled from a 375-wide reference to 340, and setFrameRatio fixes its
        // height at 130.
        val scanWidth = screenWidth / 375 * 340f
        val options = ScannerOptions.Builder().apply {
            setTipText("")
            setTitleText("")
            setTipTextSize(requireActivity().wrapActivity().getStatusBarHeight())
            setFrameRatio(scanWidth, 130f)// 设置扫描框的尺寸
            setScanRectWidth(58f)// 设置扫描区的宽度
            setLaserThickness(4f)// 激光线的厚度
            setLaserStyle(
                    ScannerOptions.LaserStyle.RES_LINE,
                    R.drawable.icon_scan_line// 激光线样式为线，且需要设置资源图片资源
            )
            setFrameColor(resources.getColor(R.color.color_00aeff))// 扫描框的颜色
            setCornerLength(26f)
        }.build()


        // The scanner is assigned before the entry-type handling below, because the title click
        // listeners and the flash calls read it. The cast throws if the launcher returns another
        // fragment type.
        // System back on the scanner is routed to this fragment's getOnBackPressSupport.
        scanner = ScanLauncher.launch(
                this,
                ScanFragment::class.java,
                R.id.scannerContainer,
                options,
                { result -> onScanComplete(result) },
                { this.getOnBackPressSupport() }
        )


        // 进入类型
        val entryType = getEntryType()
        // Both known entry types start with the torch off; any other entry type loads no child
        // fragment and selects no tab.
        when (entryType) {
            ScanTaskType.Handover -> {
                updateTaskTitles(fetchEnabled = false, handoverEnabled = true)
                scanner?.setTorchEnabled(false)
            }
            ScanTaskType.GetTask -> {
                updateTaskTitles(fetchEnabled = true, handoverEnabled = false)
                scanner?.setTorchEnabled(false)
            }
            else -> {}
        }
        // Registered only after the starting child is loaded; onScanned codes then reach it
        // through dispatchScanCode.
        scanner?.addScanListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_handover_scanned, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initView must run first, because setupScanner ends in callOnClick on the title views,
        // which needs the listeners initView attaches.
        setupScanner()
    }

    private fun initView() {
        statusView.sf().height(requireActivity().wrapActivity().getStatusBarHeight())
        // Devices for which isSupportLaserBargun is true get no flashlight toggle.
        if (isSupportLaserBargun) {
            flashlightSwitchTv.visibility = View.GONE
        } else {
            flashlightSwitchTv.visibility = View.VISIBLE
            flashlightSwitchTv.setOnClickListener {
                // The selected state tracks the torch: each tap flips it, switches the torch to
                // match and swaps the label.
                flashlightSwitchTv.isSelected =! flashlightSwitchTv.isSelected
                scanner?.setTorchEnabled(it.isSelected)
                flashlightSwitchTv.text = if (it.isSelected) getString(R.string.tap_to_close) else getString(R.string.tap_to_light_up)
            }
        }

        fetchTaskTitleTv.setOnClickListener {
            fetchTaskTitleTv.alpha = 1f
            // The underline appears only when the other title is also visible, so a single tab
            // shows no underline.
            if (handoverTitleTv.sf().isVisible()) fetchTaskLineView.sf().visible()
            handoverTitleTv.alpha = 0.6f
            handoverLineView.sf().gone()
            showHideFragment(handoverFragment, fetchFragment)

            // Manual input is offered only on the fetch tab; the handover tab shows the scanner's
            // rightView instead.
            inputTv.sf().visible()
            scanner?.rightView?.sf()?.gone()
        }
        handoverTitleTv.setOnClickListener {
            handoverTitleTv.alpha = 1f
            if (fetchTaskTitleTv.sf().isVisible()) handoverLineView.sf().visible()
            fetchTaskTitleTv.alpha = 0.6f
            fetchTaskLineView.sf().gone()
            showHideFragment(fetchFragment, handoverFragment)

            inputTv.sf().gone()
            scanner?.rightView?.sf()?.visible()
        }

        inputTv.setOnClickListener {
            // 埋点
            if (getEntryType() == ScanTaskType.GetTask) {
                context?.let {
                    StatLogger.logStat(
                            it,
                            "gettaskpg.input click 扫码-获取任务输入按钮点击"
                    )
                }
            } else{
                context?.let {
                    StatLogger.logStat(
                            it,
                            "transfertaskpg.photo click 扫码-交接任务相册点击"
                    )
                }
            }

            // The context cast throws outside a FragmentActivity. The confirm callback's String
            // argument goes to dispatchScanCode, so a typed code is handled like a scanned one.
            val inputDialog = DialogHelper.createDialog(context as FragmentActivity, getString(R.string.input_manually))
                    .addButton(ButtonInputWrapper(getString(R.string.app_business_cancel), ButtonStatus.Grey) { dialog, button ->
                        dialog.dismissAllowingStateLoss()
                    })
                    .addButton(ButtonInputWrapper(getString(R.string.confirm_sure), ButtonStatus.Default) { dialog, button ->
                        dialog.dismissAllowingStateLoss()
                        dispatchScanCode(button)
                    })
                    .build()
            inputDialog.showDialogSafely()
        }
    }

    fun finishPage() {
        // Event 405 is posted only when the handover child reports a created task; the activity
        // finishes either way.
        if (handoverFragment.taskCreated) {
            EventPoster.postEvent(405)
        }
        mActivity.finish()
    }

    override fun onResume() {
        super.onResume()
        // 进入类型
        val entryType = getEntryType()
        // Every entry type other than GetTask, Handover included, logs the handover exposure.
        if (entryType == ScanTaskType.GetTask) {
            // 埋点
            context?.let {
                StatLogger.logStat(
                        it,
                        "scanbt.gettaskpg show 扫码-获取任务页曝光"
                )
            }
        }else{
            // 埋点
            context?.let {
                StatLogger.logStat(
                        it,
                        "scanbt.transfertaskpg show 扫码-交接任务页曝光"
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the scanner stops calling onScanned on this fragment.
        scanner?.removeScanListener(this)
        super.onDestroy()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The preview resumes each time this fragment becomes visible; any exception from it is
        // caught and ignored.
        try {
            scanner?.onResume()
        } catch (ex: Exception) {
            // ignore
        }
    }

    /**
     * Returns true on every path, so the back press is always consumed here.
     */
    override fun getOnBackPressSupport(): Boolean {
        // The visible handover child gets the first chance; if it handles the press, nothing else
        // happens.
        if (handoverFragment.isVisible) {
            val backPressSupport = handoverFragment.getOnBackPressSupport()
            if (backPressSupport) {
                return true
            }
        }

        // 当前Tab已有数据时，确认后再退出
        if (fetchFragment.scannedWaybills.isNotEmpty() && fetchFragment.isVisible
                || handoverFragment.getLines().isNotEmpty() && handoverFragment.isVisible) {
            // Reached only when the visible tab holds data, because && binds before ||; data in a
            // hidden tab does not bring up this dialog.
            val dialog = DialogHelper.createPicker(context as FragmentActivity)
            dialog.setMessage(getString(R.string.exit_current_page_will_clear_data))
            dialog.enableCenterContent()
            dialog.addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Grey) {
                it.dismissAllowingStateLoss()
            })
            // Only confirm calls finishPage; cancel just closes the dialog and the page stays
            // open.
            dialog.addButton(ButtonMessageWrapper(getString(R.string.confirm_sure), ButtonStatus.Default) {
                it.dismissAllowingStateLoss()
                finishPage()
            })
            val confirmExitDialog = dialog.build()
            confirmExitDialog.showDialog()
        } else {
            // With no data to lose, the page closes without asking.
            finishPage()
        }
        return true
    }
}
