/*
 * Lets the user collect thermometer or temperature-box codes from a laser gun (via onScanned), the
 * embedded camera ScanFragment (via onScanComplete) or a manual-entry dialog. Every code goes
 * through checkMaterialBarCode, which asks CheckMaterialBarCodeTask off the main thread, rejects
 * codes in the cannot-scan list unless the server marks them virtual, and then calls
 * addScannedCode. scannedItems and the rows in scannedResultLl are kept paired, and
 * refreshScannedState redraws the tip, title and OK count from that list. onViewCreated reads the
 * arguments and prefills rows before wiring buttons and launching the scanner. Confirm and back
 * end in submitResult or pop, which hands the list to onScanSuccess.
 */
package com.evrario.extmse.driver.collectsendtask.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.extStatus
import com.evrario.extmse.driver.collectsendtask.CheckMaterialBarCodeTask
import com.evrario.extmse.driver.model.deliveryandcollect.EquipInfoModel
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogButtonType
import com.evrario.lib.nxdesign.dialog.NXDialog
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade

/**
 * Implementing ScanListener lets laser-gun codes arrive through onScanned, separate from the
 * camera callback passed to ScanLauncher.
 */
class BindThermometerScanFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Overwritten by each successful server check, whatever the scan type; submitResult only
     * forwards it for non-thermometer types.
     */
    private var equipInfoModel: EquipInfoModel? = null
    /**
     * Codes already bound elsewhere; a match is rejected unless the server reports the code as
     * virtual.
     */
    private var cannotScanCodeList: ArrayList<String>? = null

    private var scannerFragment: ScanFragment? = null
    /**
     * Set as a plain field by newInstance rather than put in the arguments bundle; invoked only
     * from submitResult.
     */
    private var onScanSuccess: ((ArrayList<ScanCodeInfo>, EquipInfoModel?) -> Unit)? = null
    private var taskIdOri: String = ""
    /**
     * Sent to the check task only when scanType is not Thermometer; otherwise an empty string is
     * sent.
     */
    private var temperatureCode: String = ""
    /**
     * Source of truth for the list; insertion order matters because submitResult compares last
     * elements.
     */
    private val scannedItems = arrayListOf<ScanCodeInfo>()

    /**
     * readArguments overwrites this default with a nullable cast, so it may become null if TYPE is
     * absent.
     */
    private var scanType: ProductScanType? = ProductScanType.Thermometer

    private val originContent by lazy {
        // The safe cast yields null if the bundle entry is missing or is not an ArrayList.
        arguments?.getSerializable(ORIGIN_CONTENT) as? ArrayList<ScanCodeInfo>
    }

    /**
     * The laser path has no camera preview to restart, so the callback does nothing.
     */
    override fun onScanned(scanCode: String) {
        checkMaterialBarCode(scanCode) {
        }
    }


    // 扫码完成
    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanError -> {
                // Skipped silently if the fragment is detached.
                context?.let { playRawAudio(it, R.raw.scan_error) }
                // The camera preview resumes after 2 seconds so the failure toast can be read
                // before the next scan.
                scannerFragment?.restartPreviewAfterDelay(2000)
                ToastFacade.showError(getString(R.string.scanning_failed), 2000)
            }
            is ScanResultType.ScanSuccess -> {
                // The callback runs after the asynchronous check ends or after an early rejection,
                // so the preview restarts 1 second after either outcome.
                checkMaterialBarCode(result.code) {
                    scannerFragment?.restartPreviewAfterDelay(1000)
                }
            }
        }
        // False is returned to ScanLauncher on both branches.
        return false
    }

    /**
     *  添加扫码内容到列表
     */
    private fun addScannedCode(code: String, isVirtual: Boolean) {
        // Duplicates are judged by code alone, so a virtual and a non-virtual entry with the same
        // code still count as a repeat.
        if (!isCodeScanned(code)) {
            // Inflated without a parent, so layout params are set explicitly to a full-width 40dp
            // row.
            val introItem = LayoutInflater.from(context)
                .inflate(R.layout.item_sf_order_num, null)
            introItem.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40f))
            introItem.findViewById<TextView>(R.id.itemOrderNumTv).text = code
            introItem.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
                // Removal goes by code and drops every list entry with that code.
                removeScannedCode(introItem, code, it)
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).addView(introItem)
            // Added after the row view so the list and the rows stay in step; refreshScannedState
            // reads only the list.
            scannedItems.add(ScanCodeInfo(code, isVirtual))
            context?.let { playRawAudio(it, R.raw.beep) }
            ToastFacade.showSuccess(getString(R.string.scanned_successfully), 1000)
            refreshScannedState()
        } else {
            ToastFacade.showError(getString(R.string.repeat_scanning), 1000)
            context?.let { playRawAudio(it, R.raw.scan_error) }
        }
    }

    /**
     * 删除扫描到的单号
     */
    private fun removeScannedCode(view: View, code: String, btnView: View) {
        scannedItems.removeAll { it.code == code }
        requireView()
            .findViewById<LinearLayout>(ViewIds.scannedResultLl).removeView(view)
        refreshScannedState()
    }

    /**
     * 更新扫描列表状态
     */
    private fun refreshScannedState() {
        // With no items the tip shows, the list hides and the button reads plain OK.
        if (scannedItems.isEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.scannedContentTip).isVisible = true
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).isVisible = false
            requireView().findViewById<TextView>(ViewIds.ensureTv).text = getString(R.string.ok)
        } else {
            // The local name shadows the field; the condition reads the field. Example: two
            // thermometer codes give the title "<scanned thermometer code>(2)" and the button
            // "OK(2)".
            val scanType = if (scanType == ProductScanType.TemperatureBox) {
                getString(R.string.scanned_temperature_box_code)
            } else {
                getString(R.string.scanned_thermometer_code)
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedContentTip).isVisible = false
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).isVisible = true
            requireView().findViewById<TextView>(ViewIds.ensureTv).text =
                getString(R.string.ok) + "(${scannedItems.size})"
            requireView().findViewById<TextView>(ViewIds.scannedTittle).text =
                "${scanType}(${scannedItems.size})"
        }
    }

    private fun initAction() {
        //关闭
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener { onCloseClick(it) }
        //闪光灯
        if (isSupportLaserBargun) {
            // Laser-gun devices hide the torch toggle and leave it without a click listener.
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isVisible = false
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isVisible = true
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv)
                .setOnClickListener { onFlashlightClick(it) }
        }
        //确定
        requireView().findViewById<TextView>(ViewIds.ensureTv)?.setOnClickListener { onEnsureClick(it) }
        //手动输入
        requireView().findViewById<TextView>(ViewIds.inputIv).setOnClickListener {
            onInputManuallyClick(it)
        }
    }

    /**
     * 验证物料条码
     */
    private fun checkMaterialBarCode(code: String, callback: (result: Boolean) -> Unit) {
        // An empty code is rejected before any network call; context!! throws if the fragment is
        // detached.
        if (code.isEmpty()) {
            ToastFacade.showError(getString(R.string.format_does_not_conform_to_specification), 2000)
            playRawAudio(context!!, R.raw.scan_error)
            callback.invoke(false)
            return
        }
        // A temperature box allows one item, prefilled ones included; the user must delete the
        // existing box before scanning another.
        if (scanType == ProductScanType.TemperatureBox && scannedItems.size == 1) {
            ToastFacade.showWarning(getString(R.string.only_bind_one_box), 2000)
            playRawAudio(context!!, R.raw.scan_error)
            callback.invoke(false)
            return
        }
        // Dismissed inside the task callback on both success and failure.
        showLoadingDialog()
        // The task receives scanType.v, or "1" when scanType is null.
        MultiThreadManager.with(this)
            .execute(
                CheckMaterialBarCodeTask.Param(
                    taskIdOri,
                    scanType?.v ?: "1",
                    code,
                    if (scanType != ProductScanType.Thermometer) temperatureCode else ""
                ),
                CheckMaterialBarCodeTask::class.java
            ) { operatorObj ->
                dismissLoadingDialog()
                // extStatus maps the task result into ApiResult Success or Failure.
                when (val result = operatorObj.extStatus()) {
                    is ApiResult.Success<*> -> {
                        // 判断设备在箱数据中是否存在
                        val isScanned = cannotScanCodeList?.any {
                            // Example: code "A" is in cannotScanCodeList; if the response has
                            // isVirtualBarcode "1" it passes, any other value rejects it.
                            it == code && operatorObj.response?.data?.isVirtualBarcode != "1"
                        } ?: false
                        if (isScanned) {
                            ToastFacade.showError(getString(if (scanType == ProductScanType.TemperatureBox) R.string.warm_box_exist else R.string.thermometer_box_exist), 2000)
                            // Without a context the lambda returns here before callback is
                            // invoked.
                            playRawAudio(context ?: return@execute, R.raw.scan_error)
                            callback.invoke(false)
                            return@execute
                        }
                        // Duplicate detection happens inside addScannedCode, after the server
                        // check; equipInfoModel and callback(true) follow regardless of that
                        // outcome.
                        addScannedCode(
                            code,
                            operatorObj.response?.data?.isVirtualBarcode == "1"
                        )
                        equipInfoModel = operatorObj.response?.data
                        callback.invoke(true)
                    }
                    is ApiResult.Failure -> {
                        // The toast uses the server errmsg, falling back to the generic network
                        // error text.
                        callback.invoke(false)
                        ToastFacade.showError(
                            operatorObj.response?.errmsg
                                ?: getString(R.string.network_error)
                        )
                    }
                }

            }
    }

    /**
     *  点击关闭
     */
    private fun onCloseClick(view: View) {
        confirmQuit()
    }

    // 弹框确认是否退出
    private fun confirmQuit() {
        // Any items, prefilled ones included, trigger the discard confirmation; an empty list goes
        // straight to submitResult, which delivers the empty list.
        if (scannedItems.isNotEmpty()) {
            val builder = NXDialog.createListBuilder(activity as FragmentActivity)
            builder.setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
            builder.useConfirmStyle()
            builder.addButton(
                DialogButton(
                    getString(R.string.app_business_cancel),
                    DialogButtonType.Cancel
                ) {
                    it.dismissAllowingStateLoss()
                })
            builder.addButton(
                DialogButton(
                    getString(R.string.confirm),
                    DialogButtonType.Confirm
                ) {
                    it.dismissAllowingStateLoss()
                    // Leaves without calling onScanSuccess, so the caller receives nothing from
                    // this session.
                    pop()
                })
            builder.build().show()
        } else {
            submitResult()
        }
    }

    /**
     * 点击闪光灯
     */
    private fun onFlashlightClick(view: View) {
        val lightTv = requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv)
        // The torch state and label follow the clicked view's selection.
        lightTv.isSelected = !lightTv.isSelected
        scannerFragment?.setTorchEnabled(view.isSelected)
        lightTv.text = getString(if (view.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
    }

    /**
     * 点击确定
     */
    private fun onEnsureClick(view: View) {
        submitResult()
    }

    /**
     * 提交
     */
    private fun submitResult() {
        // 没做任何改变直接退出
        if (scanType == ProductScanType.TemperatureBox
            && !originContent.isNullOrEmpty()
            && scannedItems.isNotEmpty()
            && (originContent?.last() == scannedItems.last())
        ) {
            // Example: box type, original [B1], scanned [B1] compare equal by ScanCodeInfo
            // equality, so the screen closes without calling onScanSuccess.
            pop()
            return
        }
        // Thermometer always passes null as the model; box types pass equipInfoModel only when the
        // list is non-empty.
        onScanSuccess?.invoke(
            scannedItems,
            if (scanType != ProductScanType.Thermometer && scannedItems.isNotEmpty()) equipInfoModel else null
        )
        pop()
    }

    /**
     * 手动输入单号
     */
    private fun onInputManuallyClick(view: View) {
        // The camera is paused while the dialog is open and resumed on cancel or after each check
        // finishes.
        scannerFragment?.onPause()
        NXDialog.createTipBuilder(context as FragmentActivity)
            .setTitle(getString(R.string.input_manually))
            .setHint(getString(R.string.input_manually))
            .addButton(DialogButton(getString(R.string.cancel), DialogButtonType.Cancel) { dialog, text ->
                scannerFragment?.onResume()
                dialog.dismissAllowingStateLoss()
            })
            .addButton(DialogButton(getString(R.string.ok), DialogButtonType.Confirm) { dialog, text ->
                if (text.isNullOrEmpty()) {
                    // An empty entry leaves the dialog open.
                    ToastFacade.showInfo(getString(R.string.type_can_not_null))
                } else {
                    checkMaterialBarCode(text) {
                        scannerFragment?.onResume()
                        if (it) {
                            // On rejection the dialog stays open so the text can be corrected; the
                            // scanner resumes either way.
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                }
            })
            .build()
            .show()
    }

    private fun readArguments() {
        // Missing arguments fall back to empty strings.
        taskIdOri = arguments?.getString(TASK_ID_ORI) ?: ""
        temperatureCode = arguments?.getString(TEMPERATURE_CODE_ORI) ?: ""
        cannotScanCodeList = arguments?.getStringArrayList(CANNOT_SCAN_CODE_LIST_ORI)
        // Unlike the field default, this cast produces null when TYPE is missing.
        scanType = arguments?.getSerializable(TYPE) as ProductScanType?
        originContent?.forEach { item ->
            val introItem = LayoutInflater.from(context)
                .inflate(R.layout.item_sf_order_num, null)
            introItem.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40f))
            introItem.findViewById<TextView>(R.id.itemOrderNumTv).text = item.code
            introItem.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
                // Prefilled rows get their own delete handler, which removes by item instead of by
                // code.
                onOriginItemDeleteClick(item, introItem, it)
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).addView(introItem)
            // Prefilled items skip the server check, the cannot-scan check and the beep; the state
            // is refreshed on each item.
            scannedItems.add(item)
            refreshScannedState()
        }
    }

    private fun onOriginItemDeleteClick(item: ScanCodeInfo, introItem: View, view: View) {
        // Original items are removed by ScanCodeInfo equality, while scanned codes are removed by
        // matching code, which drops every entry with that code.
        scannedItems.remove(item)
        requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).removeView(introItem)
        refreshScannedState()
    }

    private fun setupScanner() {
        // A null scanType takes the else branch, leaving the layout's default texts.
        when (scanType) {
            ProductScanType.Thermometer -> {
                requireView().findViewById<TextView>(ViewIds.titleTv).text =
                    getString(R.string.bind_thermometer)
                requireView().findViewById<TextView>(ViewIds.emptyTipTv).text =
                    getString(R.string.please_scan_thermometer_code)
                requireView().findViewById<TextView>(ViewIds.scannedTittle).text =
                    getString(R.string.scanned_thermometer_code)
            }
            ProductScanType.TemperatureBox -> {
                requireView().findViewById<TextView>(ViewIds.titleTv).text =
                    getString(R.string.bind_temperature_box)
                requireView().findViewById<TextView>(ViewIds.emptyTipTv).text =
                    getString(R.string.please_scan_temperature_box_code)
                requireView().findViewById<TextView>(ViewIds.scannedTittle).text =
                    getString(R.string.scanned_temperature_box_code)
            }
            else -> Unit
        }

        // 扫码框宽度按 375dp 设计宽度中的 340dp 等比换算
        val mcWidth = Math.round(
            DensityUtils.px2dpApp(ContextUtils.getScreenWidth(context).toFloat())
                .times(1f) / 375 * 340
        )
        // Example: a 360dp-wide screen gives round(360 / 375 * 340) = round(326.4) = 326, used
        // against 130 as the frame ratio.
        val options = ScannerOptions.Builder().apply {
            setTipText("")
            setFrameRatio(mcWidth.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }.build()
        // The scanner is placed in scannerContainer with ::onScanComplete receiving camera
        // results.
        scannerFragment = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            options,
            ::onScanComplete
        ) as ScanFragment?
        scannerFragment?.addScanListener(this)
    }

    /**
     * 判断是否重复扫描
     *
     * @param code 条形码
     * @return true （如果重复）
     */
    private fun isCodeScanned(code: String): Boolean {
        // Linear search on code only; isVirtual is ignored.
        for (item in scannedItems) {
            if (code == item.code) {
                return true
            }
        }
        return false
    }

    /**
     * Bundle keys shared by newInstance and readArguments; both must use the same constants.
     */
    companion object Factory {
        private const val TASK_ID_ORI = "TASK_ID_ORI"
        private const val ORIGIN_CONTENT = "ORIGIN_CONTENT"
        private const val TEMPERATURE_CODE_ORI = "TEMPERATURE_CODE_ORI"
        private const val CANNOT_SCAN_CODE_LIST_ORI = "CANNOT_SCAN_CODE_LIST_ORI"
        private const val TYPE = "TYPE"

        fun newInstance(
            taskIdOri: String,
            temperatureCodeOri: String,
            cannotScanCodeListOri: ArrayList<String>,
            scanType: ProductScanType,
            originContent: ArrayList<ScanCodeInfo>,
            onScanSuccess: (ArrayList<ScanCodeInfo>, EquipInfoModel?) -> Unit
        ): BindThermometerScanFragment {
            // Arguments carry all plain data, but onScanSuccess is assigned directly to the new
            // instance.
            return BindThermometerScanFragment().apply {
                arguments = Bundle().apply {
                    putString(TASK_ID_ORI, taskIdOri)
                    putString(TEMPERATURE_CODE_ORI, temperatureCodeOri)
                    putStringArrayList(CANNOT_SCAN_CODE_LIST_ORI, cannotScanCodeListOri)
                    putSerializable(TYPE, scanType)
                    putSerializable(ORIGIN_CONTENT, originContent)
                }
                this.onScanSuccess = onScanSuccess
            }
        }
    }

    override fun getOnBackPressSupport(): Boolean {
        // Back follows the same confirmQuit path as the close icon.
        confirmQuit()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_scan_powerful, container, false)
    }

    override fun onDestroyView() {
        // Unregisters before the view goes away, pairing with addScanListener in setupScanner.
        scannerFragment?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // readArguments runs first because it sets scanType and adds prefilled rows that
        // refreshScannedState and setupScanner depend on, and it needs the view that exists only
        // from this point.
        readArguments()
        refreshScannedState()
        initAction()
        setupScanner()
    }
}
