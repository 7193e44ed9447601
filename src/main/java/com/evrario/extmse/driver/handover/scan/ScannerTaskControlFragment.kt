/*
 * Runs a scan screen with two tabs, create-task and handover, and sends each code to whichever
 * child tab is showing. initScanner sets up the viewfinder, launches BackTitleFragment into
 * scannerContainer, then calls selectTab. selectTab loads both children and clicks the chosen
 * title, so the listeners from initView style the tabs. Codes arrive from the scan callback, from
 * the onScanned listener and from a manual-entry dialog, and all three go through dispatchCode. A
 * back press goes first to the create-task child, then asks before throwing away scanned data, and
 * exitScanner finishes the activity.
 */
package com.evrario.extmse.driver.handover.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.scan.createtask.CreateTaskFragment
import com.evrario.extmse.driver.handover.scan.handover.HandoverFragment
import com.evrario.extmse.driver.scan.ScanTaskType
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.StatLogger
import app.extensions.getScreenWidth
import app.extensions.getStatusBarHeight
import app.extensions.gone
import app.extensions.height
import app.extensions.isVisible
import app.extensions.sf
import app.extensions.visible
import app.extensions.wrapActivity
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType

class ScannerTaskControlFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Null until initScanner assigns it, and every use is null-safe, so torch or tab actions
     * before launch do nothing to the scanner.
     */
    private var scannerFragment: BackTitleFragment? = null

    /**
     * Both children are made once per instance; selectTab loads them together, the tab listeners
     * switch between them, and dispatchCode and back handling read their isVisible.
     */
    private val handoverFragment = HandoverFragment.newInstance()

    private val createTaskFragment = CreateTaskFragment.newInstance()

    /**
     * Reads the entry type stored by newInstance; if the argument is missing or not a
     * ScanTaskType, GetTask is used.
     */
    private fun getScanType(): ScanTaskType {
        return arguments?.getSerializable("ARG_SCAN_ENTRY_TYPE") as? ScanTaskType ?:ScanTaskType.GetTask
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_handover_scanned, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run before initScanner, because selectTab fires the title click listeners
        // that initView installs.
        initView()
        initScanner()
    }

    private fun initView() {
        // The status placeholder takes the height of the system status bar
        requireView().findViewById<View>(ViewIds.statusView).sf()
            .height(requireActivity().wrapActivity().getStatusBarHeight())

        // Devices with laser bargun support hide the torch toggle; on the others, each tap flips
        // its selected state, the torch and its label together.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected =
                    !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                // `it` is the same TextView whose isSelected was just flipped, so the first tap
                // selects it, turns the torch on and sets the text to tap_to_close.
                scannerFragment?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text =
                    getString(if (it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
            }
        }

        requireView().findViewById<TextView>(ViewIds.fetchTaskTitleTv).setOnClickListener {
            requireView().findViewById<TextView>(ViewIds.fetchTaskTitleTv).alpha = 1.0f
            // The underline appears only when both titles are shown; if selectTab showed a single
            // title, no underline is drawn for it.
            if (requireView().findViewById<TextView>(ViewIds.handoverTitleTv).sf().isVisible()) {
                requireView().findViewById<View>(ViewIds.fetchTaskLineView).sf().visible()
            }
            requireView().findViewById<TextView>(ViewIds.handoverTitleTv).alpha = 0.6f
            requireView().findViewById<View>(ViewIds.handoverLineView).sf().gone()
            // The fetch-task tab shows the create-task child, shows the manual input button and
            // hides the scanner's right view; the handover listener below does the opposite.
            showHideFragment(createTaskFragment, handoverFragment)
            requireView().findViewById<TextView>(ViewIds.inputTv).sf().visible()
            scannerFragment?.rightView?.sf()?.gone()
        }
        requireView().findViewById<TextView>(ViewIds.handoverTitleTv).setOnClickListener {
            requireView().findViewById<TextView>(ViewIds.handoverTitleTv).alpha = 1.0f
            if (requireView().findViewById<TextView>(ViewIds.fetchTaskTitleTv).sf().isVisible()) {
                requireView().findViewById<View>(ViewIds.handoverLineView).sf().visible()
            }
            requireView().findViewById<TextView>(ViewIds.fetchTaskTitleTv).alpha = 0.6f
            requireView().findViewById<View>(ViewIds.fetchTaskLineView).sf().gone()
            showHideFragment(handoverFragment, createTaskFragment)
            requireView().findViewById<TextView>(ViewIds.inputTv).sf().gone()
            scannerFragment?.rightView?.sf()?.visible()
        }
        // Logs a click event chosen by scan type, then opens a text dialog; confirming passes the
        // typed text to dispatchCode exactly as a scanned code would be.
        requireView().findViewById<TextView>(ViewIds.inputTv).setOnClickListener {
            if(getScanType() == ScanTaskType.GetTask){
                context?.let{
                    StatLogger.logStat(it, "gettaskpg.input click 扫码-获取任务输入按钮点击")
                }
            }else{
                context?.let{
                    StatLogger.logStat(it, "transfertaskpg.photo click 扫码-交接任务相册点击")
                }
            }
            (context as FragmentActivity).let { ctx ->
                NXDialog.createTextTip(ctx, getString(R.string.input_manually))
                    .addButton(DialogButton(getString(R.string.app_business_cancel), DialogButtonType.Normal) { dialog, _ ->
                        dialog.dismissAllowingStateLoss()
                    })
                    .addButton(DialogButton(getString(R.string.confirm_sure), DialogButtonType.Highlight) { dialog, text ->
                        dialog.dismissAllowingStateLoss()
                        dispatchCode(text)
                    }).create().show()
            }
        }
    }

    /**
     * Only titles passed as true become visible; for example selectTab(true, false) shows just the
     * fetch-task title. The index 0 or 1 follows the order of the two fragments passed after it.
     */
    private fun selectTab(taskClicked: Boolean, handoverClicked: Boolean) {
        if (taskClicked)
            requireView().findViewById<TextView>(ViewIds.fetchTaskTitleTv).sf().visible()
        if (handoverClicked)
            requireView().findViewById<TextView>(ViewIds.handoverTitleTv).sf().visible()
        loadMultipleRootFragment(
            R.id.containerFl,
            if (taskClicked) 0 else 1,
            createTaskFragment,
            handoverFragment
        )
        // Clicking the chosen title reuses initView's listener, so alpha, underline, child
        // visibility and the input button are all set through a single path.
        when {
            taskClicked -> requireView().findViewById<View>(ViewIds.fetchTaskTitleTv)
            else -> requireView().findViewById<View>(ViewIds.handoverTitleTv)
        }.callOnClick()
    }

    private fun initScanner() {
        // Viewfinder width scaled from a 375-wide design to 340
        val viewWidth = (requireActivity().wrapActivity().getScreenWidth() / 375 * 340).toFloat()
        val options = ScannerOptions.Builder().apply {
            setTipText("")
            setTitleText("")
            // The tip and title texts are empty, and the tip text size is taken from the status
            // bar height.
            setTipTextSize(requireActivity().wrapActivity().getStatusBarHeight())
            setFrameRatio(viewWidth, 130.0f)
            setScanRectWidth(58.0f)
            setLaserThickness(4.0f)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26.0f)
        }.build()
        // The cast throws ClassCastException if launch returns another fragment type.
        this.scannerFragment = ScanLauncher.launch(
            this,
            BackTitleFragment::class.java,
            R.id.scannerContainer,
            options,
            ::onScanComplete
        ) as BackTitleFragment
        // Only GetTask and Handover open a tab, and both start with the torch off to match the
        // unselected toggle; any other type selects no tab.
        when (getScanType()) {
            ScanTaskType.GetTask -> {
                selectTab(true, false)
                scannerFragment?.setTorchEnabled(false)
            }
            ScanTaskType.Handover -> {
                selectTab(false, true)
                scannerFragment?.setTorchEnabled(false)
            }
            else -> {
            }
        }
        // Registers this fragment so that onScanned receives codes; onDestroy removes it again.
        scannerFragment?.addScanListener(this)
        scannerFragment?.addScanListener { getOnBackPressSupport() }
    }

    /**
     * An error waits 2000 ms before the preview restarts, and a success dispatches the code first
     * and then waits 1000 ms. Any other result returns at once without a restart.
     */
    private fun onScanComplete(event: ScanResultType): Boolean {
        var delay = 0L
        when (event) {
            is ScanResultType.ScanError -> {
                delay = 2000L
            }
            is ScanResultType.ScanSuccess -> {
                dispatchCode(event.code)
                delay = 1000L
            }
            else -> return false
        }
        // If scannerFragment is null, the preview is not restarted; the method returns false on
        // every path.
        scannerFragment?.restartPreviewAfterDelay(delay) ?: return false
        return false
    }

    /**
     * Only the visible child gets the code; when neither is visible, the code is dropped.
     */
    private fun dispatchCode(waybill: String) {
        if (handoverFragment.isVisible) {
            handoverFragment.checkWaybill(waybill)
        } else if (createTaskFragment.isVisible) {
            createTaskFragment.onScanResult(waybill)
        }
    }

    override fun onScanned(scanCode: String) {
        dispatchCode(scanCode)
    }

    /**
     * Returns true on every path, so the back press never reaches the default handling.
     */
    override fun getOnBackPressSupport(): Boolean {
        var handled = true
        // When the create-task child handles the back press itself, this returns true and nothing
        // more is done here.
        if (createTaskFragment.isVisible && createTaskFragment.getOnBackPressSupport()) {
            return true
        }
        // A confirm dialog appears only when the visible tab holds data, such as scanned waybills
        // or create-task lines. Cancel keeps the page, and confirm calls exitScanner; with no data
        // the page exits at once.
        if ((handoverFragment.scannedWaybills.isNotEmpty() && handoverFragment.isVisible)
            || (createTaskFragment.getLines().isNotEmpty() && createTaskFragment.isVisible)
        ) {
            (context as FragmentActivity).let {
                NXDialog.createListBuilder(it).apply {
                    setMessage(getString(R.string.exit_current_page_will_clear_data))
                    useConfirmStyle()
                    addButton(DialogButton<(DialogFragment) -> Unit>(getString(R.string.app_business_cancel), DialogButtonType.Normal) { dialog ->
                        dialog.dismissAllowingStateLoss()
                    })
                    addButton(DialogButton<(DialogFragment) -> Unit>(getString(R.string.confirm_sure), DialogButtonType.Highlight) { dialog ->
                        dialog.dismissAllowingStateLoss()
                        exitScanner()
                    })
                }
                    .build()
                    .show()
            }
        } else {
            exitScanner()
        }
        return handled
    }

    /**
     * Posts event 405 only when the create-task child reports a created task, and then finishes
     * the host activity.
     */
    fun exitScanner() {
        if(createTaskFragment.taskCreated){
            EventPoster.postEvent(405)
        }
        mActivity.finish()
    }

    /**
     * When this fragment becomes visible again, onResume is forwarded to the scanner fragment, and
     * any exception it throws is swallowed.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        try{
            scannerFragment?.let { fragment ->
                fragment.onResume()
            }
        }catch (e:Exception){}
    }

    /**
     * Logs a page-exposure event on every resume, chosen by scan type the same way as the input
     * click.
     */
    override fun onResume() {
        super.onResume()
        if(getScanType() == ScanTaskType.GetTask){
            context?.let{
                StatLogger.logStat(it, "scanbt.gettaskpg show 扫码-获取任务页曝光")
            }
        }else{
            context?.let{
                StatLogger.logStat(it, "scanbt.transfertaskpg show 扫码-交接任务页曝光")
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the listener added in initScanner before the base class tears the fragment
        // down.
        scannerFragment?.removeScanListener(this)
        super.onDestroy()
    }


    companion object {

        /**
         * Stores the type under the same key that getScanType reads, so the tab chosen at launch
         * follows the type given here.
         */
        fun newInstance(type: ScanTaskType): ScannerTaskControlFragment {
            return ScannerTaskControlFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("ARG_SCAN_ENTRY_TYPE", type)
                }
            }
        }
    }
}
