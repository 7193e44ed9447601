/*
 * Collects truck seal codes by scanning and hands the accepted list to the hosting activity. Codes
 * arrive from the embedded camera scanner through onScanComplete or from the ScanListener hook
 * onScanned, and both paths lead to addSealCode. There, each code passes duplicate and limit
 * checks, waits in pendingSealCodes while CheckSealCarCodeTask validates it, and on success is
 * shown as a row and added to the list. sealCodeCount starts from the launch argument and then
 * moves with every accepted or deleted code, and updateEnsureButton keeps the confirm button in
 * step with the list.
 */
package com.evrario.extmse.driver.home.trucksealup

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.home.CheckSealCarCodeTask
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import kotlinx.android.synthetic.main.fragment_scan_truck_seal_num.*
import kotlinx.android.synthetic.main.item_sf_order_num.view.*
import app.toast.ToastFacade

class ScanTruckSealCodeFragment : BaseFragment(), ScanFragment.ScanListener {

    companion object {
        /**
         * Stores the number of seal codes that already exist, so the limit check in addSealCode
         * counts them together with the new scans.
         */
        fun newFragment(currentSealCodeCount: Int): ScanTruckSealCodeFragment {
            val fragment = ScanTruckSealCodeFragment()
            val args = Bundle()
            args.putInt("current_seal_code_count", currentSealCodeCount)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Total of earlier codes plus codes accepted here. It drives the limit check and is not the
     * size of scannedSealCodes.
     */
    private var sealCodeCount: Int = 0
    private var callback: SealUpCallback? = null
    /**
     * This same list instance is passed to the callback on confirm and is cleared on back press.
     */
    private var scannedSealCodes: ArrayList<String> = arrayListOf()
    /**
     * Codes whose server check is still running. They count toward duplicates and the limit, so a
     * quick rescan cannot slip past while a check is in flight.
     */
    private val pendingSealCodes: ArrayList<String> = arrayListOf()
    private var scannerFragment: ScanFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_truck_seal_num, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument gives 0, so all earlier codes are treated as absent.
        sealCodeCount = arguments?.getInt("current_seal_code_count") ?: 0
        // Runs first so the confirm button starts disabled while the list is empty.
        updateEnsureButton()
        initAction()
        initScanner()
    }

    private fun initAction() {
        closeIv?.setOnClickListener { onCloseClick(it) }
        // The torch toggle is hidden when a laser barcode gun is available.
        if (isSupportLaserBargun) {
            flashlightSwitchTv.visibility = View.GONE
        } else {
            flashlightSwitchTv.visibility = View.VISIBLE
            flashlightSwitchTv.setOnClickListener { onFlashlightClick(it) }
        }
        ensureTv?.setOnClickListener { onEnsureClick(it) }
    }

    private fun onCloseClick(view: View) {
        pop()
    }

    private fun onFlashlightClick(view: View) {
        // The clicked view is flashlightSwitchTv itself, so view.isSelected below already reflects
        // the toggled state.
        flashlightSwitchTv.isSelected = !flashlightSwitchTv.isSelected
        scannerFragment?.setTorchEnabled(view.isSelected)
        flashlightSwitchTv.text = getString(if (view.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
    }

    private fun onEnsureClick(view: View) {
        // If the activity does not implement SealUpCallback, callback is null and confirming only
        // pops.
        callback?.onSealUpReady(scannedSealCodes)
        pop()
    }

    private fun initScanner() {
        // Converts the screen width to dp and scales it by 340/375. For example, a 375dp screen
        // gives 340 and a 411dp screen gives round(372.64) = 373.
        val frameWidth = Math.round(DensityUtils.px2dpApp(ContextUtils.getScreenWidth(context).toFloat()) * 1.0f / 375 * 340)
        val scanOptions = ScannerOptions.Builder().apply {
            //设置扫码界面的提示文字
            setTipText("")
            //扫码区域的宽高
            setFrameRatio(frameWidth.toFloat(), 130f)
            //扫码区域的上边距
            setScanRectWidth(58f)
            //扫码区域的描边宽度
            setLaserThickness(4f)
            //显示扫码时慢慢扫下来动画效果
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }.build()
        // Scan results come back to onScanComplete, and this fragment is also registered as a
        // ScanListener so that onScanned feeds the same addSealCode path.
        scannerFragment = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            scanOptions,
            this::onScanComplete
        ) as ScanFragment?
        scannerFragment?.addScanListener(this)
    }

    private fun onScanComplete(result: ScanResultType): Boolean {
        // Sets how long the camera preview waits before restarting. A success waits 1000 ms and an
        // error waits 2000 ms, which also becomes the error toast duration.
        var delayDuration = 1000L
        when (result) {
            is ScanResultType.ScanSuccess -> {
                val scanCode = result.code
                addSealCode(scanCode)
                delayDuration = 1000L
            }
            is ScanResultType.ScanError -> {
                context?.let { playRawAudio(it, R.raw.scan_error) }
                delayDuration = 2000L
                ToastFacade.showError(getString(R.string.scanning_failed), delayDuration.toInt())
            }
            else -> {
                // Any other result type returns without restarting the preview.
                return false
            }
        }
        scannerFragment?.restartPreviewAfterDelay(delayDuration)
        return false
    }

    private fun addSealCode(scanCode: String) {
        //判断是否重复
        if (containsSealCode(scanCode) || pendingSealCodes.contains(scanCode)) {
            //重复则提示
            ToastFacade.showError(getString(R.string.repeat_scanning), 1000)
            context?.let { playRawAudio(it, R.raw.scan_error) }
            return
        }
        //超限
        if (sealCodeCount + pendingSealCodes.size > 2) {
            ToastFacade.showError(getString(R.string.support_max_seal_code), 1000)
            context?.let { playRawAudio(it, R.raw.scan_error) }
            return
        }
        //校验网络请求
        pendingSealCodes.add(scanCode)
        // The code leaves pendingSealCodes whatever the outcome, so a rejected code can be scanned
        // again.
        checkSealCarCode(scanCode) { isCheckSuccess ->
            pendingSealCodes.remove(scanCode)
            if (isCheckSuccess) {
                val itemScannedSealCode = LayoutInflater.from(context).inflate(R.layout.item_sf_order_num, null)
                // Each row gets full width and a fixed height of 40dp.
                itemScannedSealCode.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(40f))
                //显示扫描的Code
                itemScannedSealCode.itemOrderNumTv.text = scanCode
                // The delete handler captures this row and its code, so only that entry is
                // removed.
                itemScannedSealCode.itemDeleteIv.setOnClickListener { onDeleteClick(scanCode, itemScannedSealCode, it) }
                scannedSealCodeResultLl.addView(itemScannedSealCode)

                scannedSealCodes.add(scanCode)
                // The count changes only after the server accepts the code, never while the check
                // is pending.
                sealCodeCount++
                ToastFacade.showSuccess(getString(R.string.scan_seal_code_successfully), 1000)
                context?.let { playRawAudio(it, R.raw.beep) }
                updateEnsureButton()
            }
        }
    }

    private fun onDeleteClick(scanCode: String, itemView: View, clickedView: View) {
        scannedSealCodes.remove(scanCode)
        // Keeps the limit check consistent, so a deleted code frees a slot.
        sealCodeCount--
        scannedSealCodeResultLl.removeView(itemView)
        updateEnsureButton()
    }

    private fun containsSealCode(scanCode: String): Boolean {
        var isContains = false
        // A linear equality search over accepted codes only. Pending codes are checked separately
        // by the caller.
        for (sealCode in scannedSealCodes) {
            if (scanCode == sealCode) {
                isContains = true
                break
            }
        }
        return isContains
    }

    private fun updateEnsureButton() {
        //更新确认按钮
        if (scannedSealCodes.isEmpty()) {
            // Uses context!!, so it must only run while the fragment is attached.
            ensureTv.background = ContextCompat.getDrawable(context!!, R.drawable.bg_blue_disable_btn)
            ensureTv.isEnabled = false
            scannedSealCodeTip.visibility = View.VISIBLE
            scannedSealCodeResultLl.visibility = View.GONE
        } else {
            ensureTv.background = ContextCompat.getDrawable(context!!, R.drawable.bg_blue_btn)
            ensureTv.isEnabled = true
            scannedSealCodeTip.visibility = View.GONE
            scannedSealCodeResultLl.visibility = View.VISIBLE
        }
    }

    private fun checkSealCarCode(text: String?, resultCallBack: ((isCheckSuccess: Boolean) -> Unit)) {
        // The loading dialog is dismissed in the task callback before either outcome is handled.
        showLoadingDialog()
        // A null code is sent as an empty string.
        MultiThreadManager.with(this).execute(CheckSealCarCodeTask.Params(text ?: ""), CheckSealCarCodeTask::class.java) { task ->
            dismissLoadingDialog()
            when (val result = task.extStatus()) {
                /**服务器返回 错误信息*/
                is ApiResult.Failure -> {
                    // Shows the server's message and the error sound, then reports false so the
                    // caller drops the pending code.
                    ToastFacade.showError(result.message)
                    context?.let { playRawAudio(it, R.raw.scan_error) }
                    resultCallBack.invoke(false)
                }
                /**检验成功*/
                is ApiResult.Success -> {
                    resultCallBack.invoke(true)
                }
            }
        }
    }

    override fun onScanned(scanCode: String) {
        addSealCode(scanCode)
    }

    /**
     * Only an activity that implements SealUpCallback becomes the receiver. Any other host leaves
     * callback null.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is SealUpCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onDestroyView() {
        // Unregisters before the view goes away so the scanner stops calling onScanned on this
        // fragment.
        scannerFragment?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun getOnBackPressSupport(): Boolean {
        // Clears scanned codes and pops without invoking the callback, then returns true.
        scannedSealCodes.clear()
        pop()
        return true
    }
}
