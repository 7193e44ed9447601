/*
 * Shows a camera scan screen that checks scanned or typed waybill numbers against a list passed in
 * at creation. newInstance stores the list in the arguments bundle and keeps the success callback
 * in a field. onViewCreated reads the list back, wires the buttons and starts the embedded
 * ScanFragment. Camera results, listener results and manual input all go through matchWaybillNo.
 * On a match, this screen pops itself and hands the list's own spelling of the number to the
 * callback.
 */
package com.evrario.extmse.driver.collectsendtask.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade

/**
 * 当前选择查找的运单列表
 */
private const val ARG_WAYBILL_NO_LIST = "ARG_WAYBILL_NO_LIST"

class FindPackageTaskScanFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Waybill numbers that count as a match; it stays empty if no arguments were given, and then
     * every code fails to match.
     */
    private var waybillNoList = arrayListOf<String>()

    /**
     * Embedded scanner created in initScanner; it is used to pause, resume and restart the preview
     * and to switch the torch.
     */
    private var scannerFragment: ScanFragment? = null

    /**
     * Set only through newInstance and called with the matched entry from waybillNoList.
     */
    private var scanSuccessCallback: ((String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_package_task_scan, container, false)
    }

    override fun onDestroyView() {
        // Unregisters before super so the scanner stops calling onScanned once this view is gone.
        scannerFragment?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        waybillNoList = arguments?.getStringArrayList(ARG_WAYBILL_NO_LIST) ?: arrayListOf()
        initAction()
        initScanner()
    }

    private fun initAction() {
        view?.findViewById<ImageView>(ViewIds.closeIv)
            ?.setOnClickListener { view ->
                onCloseClick(view)
            }
        // Devices with a laser bar-code gun hide the torch toggle, so only camera scanning gets a
        // flashlight control.
        if (isSupportLaserBargun) {
            view?.findViewById<TextView>(ViewIds.flashlightSwitchTv)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(ViewIds.flashlightSwitchTv)?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    onFlashlightClick(it)
                }
            }
        }

        view?.findViewById<TextView>(ViewIds.inputIv)?.apply {
            setOnClickListener {
                onManualInputClick(it)
            }
        }
    }

    private fun onCloseClick(view: View) {
        pop()
    }

    private fun onFlashlightClick(view: View) {
        val torchSwitchTextView =
            this@FindPackageTaskScanFragment.view?.findViewById<TextView>(ViewIds.flashlightSwitchTv) ?: return

        // The clicked view is this same TextView, so after the toggle view.isSelected holds the
        // new state, and both the torch and the label follow it.
        torchSwitchTextView.isSelected = !torchSwitchTextView.isSelected
        scannerFragment?.setTorchEnabled(view.isSelected)

        this@FindPackageTaskScanFragment.view?.findViewById<TextView>(ViewIds.flashlightSwitchTv)?.text =
            getString(
                if (view.isSelected) R.string.tap_to_close else R.string.tap_to_light_up
            )
    }

    /**
     * 手动输入
     */
    private fun onManualInputClick(view: View) {
        // The camera is paused while the dialog is open; both buttons resume it.
        scannerFragment?.onPause()
        NXDialog.createTipBuilder(context as FragmentActivity)
            .setTitle(getString(R.string.input_manually))
            .setHint(getString(R.string.input_manually))
            .addButton(DialogButton(getString(R.string.cancel), DialogButtonType.Cancel) { dialog, _ ->
                scannerFragment?.onResume()
                dialog.dismissAllowingStateLoss()
            })
            .addButton(DialogButton(getString(R.string.ok), DialogButtonType.Confirm) { dialog, text ->
                if (text.isNullOrEmpty()) {
                    // On empty text the dialog stays open and the scanner stays paused until a
                    // valid entry or Cancel.
                    ToastFacade.showInfo(getString(R.string.type_can_not_null))
                } else {
                    matchWaybillNo(text) { isSuccessful ->
                        scannerFragment?.onResume()
                        // The dialog closes only on a match; after a miss it stays open for a
                        // retry.
                        if (isSuccessful) {
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                }
            })
            .build().show()
    }

    private fun initScanner() {
        // For example, a 414 dp wide screen gives round(414 / 375 * 340) = 375 dp for the scan
        // area width, and a 375 dp screen gives exactly 340.
        val screenWidth = DensityUtils.px2dpApp(ContextUtils.getScreenWidth(context).toFloat())
        // scan area is scaled from the design's screen width
        val designScreenWidth = 375
        val designScanAreaSize = 340
        val scanAreaSize =
            Math.round(screenWidth * 1.0F / designScreenWidth * designScanAreaSize)

        val options = ScannerOptions.Builder().apply {
            setTipText("")
            setFrameRatio(scanAreaSize.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }.build()

        scannerFragment = ScanLauncher.launch(
            this@FindPackageTaskScanFragment,
            ScanFragment::class.java,
            R.id.scannerContainer,
            options,
            ::onScanComplete
        ) as ScanFragment?
        scannerFragment?.addScanListener(this@FindPackageTaskScanFragment)
    }

    private fun onScanComplete(scanType: ScanResultType): Boolean {
        // A failed decode plays the error sound, shows a 2-second toast and waits 2000 ms before
        // scanning again.
        if (scanType is ScanResultType.ScanError) {
            context?.let {
                playRawAudio(it, R.raw.scan_error)
            }
            scannerFragment?.restartPreviewAfterDelay(2000)
            val text = getString(R.string.scanning_failed)
            ToastFacade.showInfo(text, 2000)
        } else if (scanType is ScanResultType.ScanSuccess) {
            val code = scanType.code
            // The preview restarts after 1000 ms whether or not the code matched.
            matchWaybillNo(code) { isSuccess ->
                scannerFragment?.restartPreviewAfterDelay(1000)
            }
        }
        return false
    }

    /**
     * Matches ignoring case, so "ab12" finds "AB12" in the list. The stored spelling is passed on
     * rather than the raw scan. On a hit, callback runs before pop and scanSuccessCallback. On a
     * miss, a toast and the error sound come before callback(false).
     */
    private fun matchWaybillNo(waybillNo: String, callback: (isSuccessful: Boolean) -> Unit) {
        val trackingCode =
            waybillNoList.firstOrNull { it.equals(other = waybillNo, ignoreCase = true) }
        if (trackingCode != null) {
            callback.invoke(true)
            pop()
            scanSuccessCallback?.invoke(trackingCode)
        } else {
            ToastFacade.showInfo("启迅运单号不存在", 2000)
            val context = context ?: return
            playRawAudio(context, R.raw.scan_error)
            callback.invoke(false)
        }
    }

    override fun onScanned(scanCode: String) {
        // Results from the scan listener use the same matching but need no follow-up, so the
        // callback is empty.
        matchWaybillNo(scanCode) {}
    }

    companion object {
        /**
         * The list goes into arguments. onScanSuccess is set directly on the instance before it is
         * returned.
         */
        fun newInstance(
            waybillNoList: ArrayList<String>,
            onScanSuccess: (String) -> Unit
        ): FindPackageTaskScanFragment {
            return FindPackageTaskScanFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARG_WAYBILL_NO_LIST, waybillNoList)
                }
                this.scanSuccessCallback = onScanSuccess
            }
        }
    }
}
