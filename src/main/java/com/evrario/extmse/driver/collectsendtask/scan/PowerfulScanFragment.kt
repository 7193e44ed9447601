/*
 * Runs a scanning page where each code comes from the camera scanner, a scan listener callback or
 * a manual-input dialog, and every code passes through checkBarcode. checkBarcode applies local
 * checks, then runs CheckMaterialBarCodeTask in the background; on success addScannedItem adds a
 * row to the list view and a ScanCodeInfo to scannedList. scannedList starts with any
 * originContent passed in and is the state shared by the add, delete, confirm and exit paths.
 * onViewCreated must restore arguments before the scanner is set up, because scanType decides the
 * titles and originContent's rows need the inflated view. Confirming hands the list and the last
 * EquipInfoModel to the caller's onScanSuccess, then pops the page.
 */
package com.evrario.extmse.driver.collectsendtask.scan

import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.collectsendtask.CheckMaterialBarCodeTask
import com.evrario.extmse.driver.model.deliveryandcollect.EquipInfoModel
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.nxdesign.dialog.ButtonInputWrapper
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.scan.ScannerOptions
import com.evrario.scan.ScanLauncher
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade
import kotlin.math.roundToInt

class PowerfulScanFragment : BaseFragment(), ScanFragment.ScanListener {

    /**
     * Insertion order matters: finishWithResult compares its last entry with originContent's last
     * entry. Entries added by addScannedItem have unique codes.
     */
    private var scannedList = ArrayList<ScanCodeInfo>()

    /**
     * Barcodes in this list are rejected after a successful check unless the response marks the
     * code as virtual. Null means no code is rejected this way.
     */
    private var cannotScanCodeList: ArrayList<String>? = null

    private var taskIdOri: String = ""
    private var temperatureCode: String = ""

    /**
     * Replaced in restoreArguments by the TYPE argument; it becomes null if that argument is
     * missing.
     */
    private var scanType: ProductScanType? = ProductScanType.Thermometer

    /**
     * Overwritten by every successful check that passes the exclusion list, so it holds the
     * response for the most recent accepted scan.
     */
    private var equipInfoModel: EquipInfoModel? = null


    /**
     * With nothing scanned, the page closes through finishWithResult, so an empty list is still
     * delivered. Otherwise, confirming in the dialog pops without calling onScanSuccess, which
     * discards the scans.
     */
    private fun showExitDialog() {
        if (scannedList.isNotEmpty()) {
            DialogHelper.createPicker(activity as FragmentActivity).apply {
                setMessage(getString(R.string.the_changes_will_not_be_saved_confirm_to_return))
                enableCenterContent()
                addButton(ButtonMessageWrapper(getString(R.string.app_business_cancel), ButtonStatus.Black) {
                    it.dismissAllowingStateLoss()
                })
                addButton(ButtonMessageWrapper(getString(R.string.confirm), ButtonStatus.Default) {
                    it.dismissAllowingStateLoss()
                    pop()
                })
            }
                .build()
                .showDialog()
        } else {
            finishWithResult()
        }
    }

    private fun finishWithResult() {
        // For a temperature box whose last entry is still the one passed in (compared with ==),
        // nothing has changed, so the page closes without a callback. Example: origin [A], the
        // user confirms with [A] still listed, and the page just pops.
        if (scanType == ProductScanType.TemperatureBox && !originContent.isNullOrEmpty() && scannedList.isNotEmpty() && originContent?.last() == scannedList.last()) {
            pop()
            return
        }
        // Thermometer scans always return null equipment, and so does an empty box list. A box
        // list with entries returns the model from the last accepted check.
        onScanSuccess?.invoke(scannedList, if (scanType == ProductScanType.Thermometer || scannedList.isEmpty()) null else equipInfoModel)
        pop()
    }

    /**
     * Set only by newInstance and not stored in the arguments bundle. When it is null, the safe
     * call drops the result.
     */
    private var onScanSuccess: ((ArrayList<ScanCodeInfo>, EquipInfoModel?) -> Unit)? = null

    override fun getOnBackPressSupport(): Boolean {
        // The exit dialog or finishWithResult decides whether the page closes.
        showExitDialog()
        return true
    }

    companion object {
        fun newInstance(
            taskIdOri: String,
            temperatureCodeOri: String,
            cannotScanCodeListOri: ArrayList<String>,
            scanType: ProductScanType,
            originContent: ArrayList<ScanCodeInfo>,
            onScanSuccess: ((ArrayList<ScanCodeInfo>, EquipInfoModel?) -> Unit)
        ): PowerfulScanFragment {
            val fragment = PowerfulScanFragment()
            val bundle = Bundle()
            // The keys must match the strings read in restoreArguments and originContent.
            bundle.putString("TASK_ID_ORI", taskIdOri)
            bundle.putString("TEMPERATURE_CODE_ORI", temperatureCodeOri)
            bundle.putStringArrayList("CANNOT_SCAN_CODE_LIST_ORI", cannotScanCodeListOri)
            bundle.putSerializable("TYPE", scanType)
            bundle.putSerializable("ORIGIN_CONTENT", originContent)
            fragment.arguments = bundle
            fragment.onScanSuccess = onScanSuccess
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_scan_powerful, container, false)
    }

    override fun onDestroyView() {
        // Detaches the listener that initScanner attached.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first. initScanner reads scanType for the titles, and the origin rows are added
        // to scannedResultLl in the inflated view.
        restoreArguments()
        initAction()
        initScanner()
        updateScannedView()
    }

    /**
     * 物料扫码校验
     */
    private fun checkBarcode(barcode: String, callback: (Boolean) -> Unit) {
        // A scanner result or manual input can be empty. It gets the format error, and the
        // callback receives false.
        if (barcode.isEmpty()) {
            ToastFacade.showSuccess(getString(R.string.format_does_not_conform_to_specification), 2000)
            playRawAudio(context!!, R.raw.scan_error)
            callback(false)
            return
        }

        // A temperature box list holds at most one code. A box carried over from originContent
        // also blocks new scans until the user deletes it.
        if (scanType == ProductScanType.TemperatureBox && scannedList.size == 1) {
            ToastFacade.showWarning(getString(R.string.only_bind_one_box), 2000)
            playRawAudio(context!!, R.raw.scan_error)
            callback(false)
            return
        }
        showLoadingDialog()
        // The task gets the scan type code, or "1" when scanType is null. It also gets the
        // temperature code, which is sent blank for thermometers.
        MultiThreadManager.with(this)
            .execute(
                CheckMaterialBarCodeTask.Param(
                    taskIdOri,
                    scanType?.v ?: "1",
                    barcode,
                    if (scanType == ProductScanType.Thermometer) "" else temperatureCode
                ), CheckMaterialBarCodeTask::class.java
            ) { task ->
                dismissLoadingDialog()
                val response = task.toExtStatus()
                val rsp = task.response
                when (response) {
                    is ApiResult.Success -> {
                        // The exclusion only applies when the server does not flag the code as
                        // virtual ("1"), so virtual barcodes pass even if listed.
                        if (cannotScanCodeList?.any { it == barcode && rsp?.data?.isVirtualBarcode != "1" } == true) {
                            ToastFacade.showSuccess(
                                getString(if (scanType == ProductScanType.TemperatureBox) R.string.warm_box_exist else R.string.thermometer_box_exist),
                                2000
                            )
                            // The callback runs only while the fragment has a context. When
                            // detached, the caller is not told, so the camera preview is not
                            // restarted.
                            context?.let {
                                playRawAudio(it, R.raw.scan_error)
                                callback(false)
                            }
                            return@execute
                        }
                        // A duplicate code reaches here too. addScannedItem only shows the repeat
                        // toast, but equipInfoModel is still replaced and the callback still gets
                        // true.
                        addScannedItem(barcode, rsp?.data?.isVirtualBarcode == "1")
                        equipInfoModel = rsp?.data
                        callback(true)
                    }
                    is ApiResult.Failure -> {
                        callback(false)
                        // The server's error message is preferred; the network-error text is the
                        // fallback.
                        ToastFacade.showWarning(rsp?.errmsg ?: getString(R.string.network_error))
                    }
                }
            }
    }

    private fun addScannedItem(scanCode: String, isVirtualBarcode: Boolean) {
        // Duplicates are detected by code alone, ignoring the virtual flag.
        if (scannedList.any { it.code == scanCode }.not()) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_sf_order_num, null)
            // Each row is 40dp tall, converted to pixels.
            itemView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(40f))
            itemView.findViewById<TextView>(R.id.itemOrderNumTv).apply {
                text = scanCode
            }
            itemView.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
                // Deleting removes every entry with this code, then the row, then refreshes the
                // counts.
                scannedList.removeAll { it.code == scanCode }
                requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).removeView(itemView)
                updateScannedView()
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).addView(itemView)
            scannedList.add(ScanCodeInfo(scanCode, isVirtualBarcode))
            //播放提示音
            context?.let {
                playRawAudio(it, R.raw.beep)
            }
            ToastFacade.showSuccess(getString(R.string.scanned_successfully), 1000)
            updateScannedView()
        } else {
            ToastFacade.showSuccess(getString(R.string.repeat_scanning), 1000)
            context?.let {
                playRawAudio(it, R.raw.scan_error)
            }
        }
    }

    private var scanner: ScanFragment? = null
    private fun initScanner() {
        // A null scanType matches neither branch, so the layout's default texts stay.
        when (scanType) {
            ProductScanType.Thermometer -> {
                requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.bind_thermometer)
                requireView().findViewById<TextView>(ViewIds.emptyTipTv).text = getString(R.string.please_scan_thermometer_code)
                requireView().findViewById<TextView>(ViewIds.scannedTittle).text = getString(R.string.scanned_thermometer_code)
            }
            ProductScanType.TemperatureBox -> {
                requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.bind_temperature_box)
                requireView().findViewById<TextView>(ViewIds.emptyTipTv).text = getString(R.string.please_scan_temperature_box_code)
                requireView().findViewById<TextView>(ViewIds.scannedTittle).text = getString(R.string.scanned_temperature_box_code)
            }

            else -> {}
        }

        // Scales 340 from a 375-wide design to the screen width in dp. Example: a 360dp-wide
        // screen gives 360 / 375 * 340 = 326.4, rounded to 326.
        val scanViewHeight = (1f * px2dpApp(ScreenUtils.getScreenWidth(context).toFloat()) / 375 * 340).roundToInt()

        val scannerOptions = ScannerOptions.Builder().apply {
            setTipText("")
            // The scaled height is passed with 130 as the frame ratio pair.
            setFrameRatio(scanViewHeight.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setClearMenuTypes(true)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }.build()

        // Camera results arrive through onScanComplete. The listener added below delivers codes to
        // onScanned.
        scanner = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            scannerOptions,
            ::onScanComplete
        )

        scanner?.addScanListener(this)
    }

    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanSuccess -> {
                // The preview restarts 1s after the check reports back, whether or not the code
                // was accepted, so the same code is not scanned again while the request runs.
                checkBarcode(result.code) {
                    scanner?.restartPreviewAfterDelay(1000L)
                }
            }
            is ScanResultType.ScanError -> {
                context?.let {
                    playRawAudio(it, R.raw.scan_error)
                }
                // After a failed decode, the preview waits 2s before restarting.
                scanner?.restartPreviewAfterDelay(2000L)
                ToastFacade.showWarning(getString(R.string.scanning_failed), 2000)
            }
        }
        return false
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            showExitDialog()
        }

        // Devices with a laser barcode gun hide the torch switch. Other devices get a toggle whose
        // selected state drives the torch and its label.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected = !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text = if (it.isSelected) {
                    getString(R.string.tap_to_close)
                } else {
                    getString(R.string.tap_to_light_up)
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.ensureTv)?.setOnClickListener {
            finishWithResult()
        }

        requireView().findViewById<TextView>(ViewIds.inputIv).setOnClickListener {
            // The camera is paused while the dialog is open. Both buttons resume it, except OK
            // with empty input, which keeps the dialog open.
            scanner?.onPause()
            DialogHelper.createDialog(context as FragmentActivity)
                .setMessage(getString(R.string.input_manually))
                .setHint(getString(R.string.input_manually))
                .addButton(ButtonInputWrapper(getString(R.string.cancel), ButtonStatus.Black) { dialog, _ ->
                    scanner?.onResume()
                    dialog.dismissAllowingStateLoss()
                })
                .addButton(ButtonInputWrapper(getString(R.string.ok), ButtonStatus.Default) { dialog, input ->
                    if (input.isNullOrEmpty()) {
                        ToastFacade.showInfo(getString(R.string.type_can_not_null))
                        return@ButtonInputWrapper
                    }
                    // The dialog closes only when the code is accepted, so a rejected entry can be
                    // corrected in place.
                    checkBarcode(input) { accepted ->
                        scanner?.onResume()
                        if (accepted) {
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                })
                .build()
                .showDialogSafely()
        }
    }

    /**
     * Codes from the scan listener get the same checks. The result is ignored because there is no
     * preview to restart.
     */
    override fun onScanned(scanCode: String) {
        checkBarcode(scanCode) {
        }
    }

    private fun restoreArguments() {
        taskIdOri = arguments?.getString("TASK_ID_ORI") ?: ""
        temperatureCode = arguments?.getString("TEMPERATURE_CODE_ORI") ?: ""
        cannotScanCodeList = arguments?.getStringArrayList("CANNOT_SCAN_CODE_LIST_ORI")
        // The cast allows null, so a missing TYPE argument leaves scanType null instead of
        // throwing.
        scanType = arguments?.getSerializable("TYPE") as ProductScanType?
        originContent?.forEach { codeInfo ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_sf_order_num, null)
            itemView.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(40f))
            itemView.findViewById<TextView>(R.id.itemOrderNumTv).apply {
                text = codeInfo.code
            }
            itemView.findViewById<ImageView>(R.id.itemDeleteIv).setOnClickListener {
                // Origin rows are removed by object equality, unlike scanned rows, which are
                // removed by code.
                scannedList.remove(codeInfo)
                requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).removeView(itemView)
                updateScannedView()
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).addView(itemView)
            scannedList.add(codeInfo)
            updateScannedView()
        }
    }


    /**
     * Read from the arguments once, on first use. It is null when absent or not an ArrayList.
     */
    private val originContent by lazy {
        arguments?.getSerializable("ORIGIN_CONTENT") as? ArrayList<ScanCodeInfo>
    }

    private fun updateScannedView() {
        // With no entries, the empty tip is shown and the confirm button shows no count.
        if (scannedList.isEmpty()) {
            requireView().findViewById<LinearLayout>(ViewIds.scannedContentTip).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.ensureTv).text = getString(R.string.ok)
        } else {
            val tip = when (scanType) {
                ProductScanType.TemperatureBox -> getString(R.string.scanned_temperature_box_code)
                else -> getString(R.string.scanned_thermometer_code)
            }
            requireView().findViewById<LinearLayout>(ViewIds.scannedContentTip).visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.scannedResultLl).visibility = View.VISIBLE
            // With entries, the count is appended to both the button and the title. Example: two
            // codes show the OK text followed by "(2)".
            requireView().findViewById<TextView>(ViewIds.ensureTv).text = getString(R.string.ok) + "(${scannedList.size})"
            requireView().findViewById<TextView>(ViewIds.scannedTittle).text = "$tip(${scannedList.size})"
        }
    }
}
