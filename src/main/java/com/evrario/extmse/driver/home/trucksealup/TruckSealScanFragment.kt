/*
 * Lets a driver scan or type seal codes for a truck, check each one with the server, and send the
 * accepted list back to the hosting activity. A scan result reaches addSealCode either through
 * onScanned or through onScanComplete. addSealCode rejects repeats and codes past the limit, then
 * asks checkSealCode to check the code. Only a successful check adds a row to the result list,
 * records the code and bumps sealCodeCount. updateEnsureButton then redraws the confirm button and
 * the list area from scannedSealCodes. The confirm button hands the list to the SealUpCallback
 * activity.
 */
package com.evrario.extmse.driver.home.trucksealup

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.ApiResult
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.base.toExtStatus
import com.evrario.extmse.driver.home.CheckSealCarCodeTask
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlin.math.roundToInt

class TruckSealScanFragment : BaseFragment(), ScanFragment.ScanListener {

    companion object Factory {
        /**
         * The count passed in is the number of seals already on the truck, so the limit in
         * addSealCode also covers seals recorded before this screen opened.
         */
        fun newInstance(sealCodeCount : Int): TruckSealScanFragment {
            val fragment = TruckSealScanFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_CURRENT_SEAL_CODE_COUNT, sealCodeCount)
            fragment.arguments = bundle
            return fragment
        }

        private const val KEY_CURRENT_SEAL_CODE_COUNT = "current_seal_code_count"
    }

    /**
     * Set by initScanner; it stays null until onViewCreated has run, so every use goes through a
     * safe call.
     */
    private var scannerView: ScanFragment? = null
    /**
     * Set only when the host activity implements SealUpCallback; otherwise confirming passes the
     * codes to no one.
     */
    private var listener: SealUpCallback? = null
    /**
     * Holds only the codes accepted on this screen, in scan order; this is the list handed to
     * onSealUpReady.
     */
    private val scannedSealCodes = ArrayList<String>()
    /**
     * Starts from the count in the arguments, so it can be larger than scannedSealCodes.size.
     */
    private var sealCodeCount = 0 //当前已扫描的封条个数

    override fun onScanned(scanCode: String) {
        addSealCode(scanCode)
    }

    /**
     * Runs CheckSealCarCodeTask off the main thread while a loading dialog blocks input, and
     * reports the outcome through resultCallback; a null code is sent as an empty string.
     */
    private fun checkSealCode(sealCode : String?, resultCallback : (Boolean) -> Unit){
        showLoadingDialog()
        MultiThreadManager.with(this)
            .execute(CheckSealCarCodeTask.Params(sealCode ?: ""), CheckSealCarCodeTask::class.java) {
                // The dialog is dismissed before either branch, so it closes on both success and
                // failure.
                dismissLoadingDialog()
                val state = it.toExtStatus()
                when (state) {
                    is ApiResult.Success -> {
                        resultCallback.invoke(true)
                    }
                    is ApiResult.Failure -> {
                        ToastFacade.showError(state.errMsg)
                        context?.let { playRawAudio(it, R.raw.scan_error) }
                        resultCallback.invoke(false)
                    }
                }
        }
    }

    /**
     * Clears the codes scanned here before leaving, so nothing from this session is kept in the
     * fragment.
     */
    override fun getOnBackPressSupport(): Boolean {
        scannedSealCodes.clear()
        pop()
        return true
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is SealUpCallback) {
            this.listener = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_scan_truck_seal_num, container, false)

    override fun onDestroyView() {
        // Unregisters before the view goes away, so the scanner stops calling onScanned on a
        // fragment with no view.
        scannerView?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before updateEnsureButton and addSealCode, because the limit check reads this
        // count.
        sealCodeCount = arguments?.getInt(KEY_CURRENT_SEAL_CODE_COUNT) ?: 0
        updateEnsureButton()
        initAction()
        initScanner()
    }

    /**
     * 处理扫描结果：成功则添加封签码，失败则提示；之后延迟重新开始预览
     */
    private fun onScanComplete(scanResult: ScanResultType): Boolean {
        return when (scanResult) {
            is ScanResultType.ScanSuccess -> {
                addSealCode(scanResult.code)
                // Restarts preview after 1 s on success and after 2 s on error, which gives the
                // toast time to show before the next scan.
                scannerView?.restartPreviewAfterDelay(1000L)
                false
            }
            is ScanResultType.ScanError -> {
                context?.let {
                    playRawAudio(it, R.raw.scan_error)
                }
                ToastFacade.showError(getString(R.string.scanning_failed), 2000)
                scannerView?.restartPreviewAfterDelay(2000L)
                false
            }
            else -> false
        }
    }

    private fun addSealCode(sealCode : String){
        if(containsSealCode(sealCode)){
            ToastFacade.showError(getString(R.string.repeat_scanning), 1000)
            context?.let {
                playRawAudio(it, R.raw.scan_error)
            }
        }else{
            // Allows at most three seals in total: with a count of 2 one more is accepted, and
            // with 3 the code is refused. A count of 3 passed in at start blocks every scan.
            if(sealCodeCount > 2){
                ToastFacade.showError(getString(R.string.support_max_seal_code), 1000)
                context?.let {
                    playRawAudio(it, R.raw.scan_error)
                }
                return
            }

            // The row, the list entry and the counter are all added only after the server accepts
            // the code; a refused code changes nothing.
            checkSealCode(sealCode){
                if(it){
                    val orderNumItemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_sf_order_num, null)
                    val layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2pxApp(40f)
                    )

                    orderNumItemView.layoutParams = layoutParams

                    orderNumItemView.findViewById<TextView>(R.id.itemOrderNumTv)
                        .text = sealCode
                    orderNumItemView.findViewById<ImageView>(R.id.itemDeleteIv)
                        .setOnClickListener { view ->
                            if (scannedSealCodes.remove(sealCode)) {
                                sealCodeCount--
                            }
                            // Fetches the container afresh from requireView(), which throws if the
                            // view is already destroyed when the tap arrives.
                            requireView().findViewById<LinearLayout>(ViewIds.scannedSealCodeResultLl)
                                .removeView(orderNumItemView)
                            updateEnsureButton()
                            UatuViewTrackingManager.trackViewOnClick(view)
                        }
                    requireView().findViewById<LinearLayout>(ViewIds.scannedSealCodeResultLl).addView(orderNumItemView)
                    scannedSealCodes.add(sealCode)
                    sealCodeCount++
                    ToastFacade.showSuccess(getString(R.string.scan_seal_code_successfully), 1000)
                    context?.let {
                        playRawAudio(it, R.raw.beep)
                    }
                    updateEnsureButton()
                }
            }
        }
    }

    /**
     * Compares by exact string equality against this session's codes only; seals counted through
     * the arguments are not checked for repeats.
     */
    private fun containsSealCode(sealCode: String) : Boolean{
        scannedSealCodes.forEach {
            if(sealCode == it){
                return true
            }
        }
        return false
    }

    private fun initScanner() {
        val width = ScreenUtils.getScreenWidth(context)
        val dpWidth= DensityUtils.px2dpApp(width.toFloat())
        // Scales a 340-wide frame from a 375 dp design width to the real screen. For example, a
        // 411 dp wide screen gives 411 / 375 × 340 = 372.6, which rounds to a 373-wide frame
        // against a height of 130.
        val frameWidth: Int = (dpWidth * 1.0f / 375 * 340).roundToInt()
        val scannerOptions = ScannerOptions.Builder()
        scannerOptions.setTipText("")
        scannerOptions.setFrameRatio(frameWidth.toFloat(), 130f)
        scannerOptions.setScanRectWidth(58f)
        scannerOptions.setLaserThickness(4f)
        scannerOptions.setClearMenuTypes(true)
        scannerOptions.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        scannerOptions.setFrameColor(resources.getColor(R.color.color_00aeff))
        scannerOptions.setCornerLength(26f)
        // Adds the scanner as a child fragment in scannerContainer, with onScanComplete as its
        // result handler.
        scannerView = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            scannerOptions.build(),
            ::onScanComplete
        )

        scannerView?.addScanListener(this)
    }

    private fun updateEnsureButton(){
        // With no codes, the confirm button is disabled and the hint is shown in place of the
        // list; otherwise the button is enabled and the list is shown. context!! throws if the
        // fragment is detached.
        if(scannedSealCodes.isEmpty()){
            val ensureTv =  requireView().findViewById<TextView>(ViewIds.ensureTv)
            ensureTv.background=ContextCompat.getDrawable(context!!, R.drawable.bg_blue_disable_btn)
            ensureTv.isEnabled = false

            val scannedSealCodeTip =  requireView().findViewById<LinearLayout>(ViewIds.scannedSealCodeTip)
            scannedSealCodeTip.visibility = View.VISIBLE

            val scannedSealCodeResultLl =  requireView().findViewById<LinearLayout>(ViewIds.scannedSealCodeResultLl)
            scannedSealCodeResultLl.visibility = View.GONE
        }else{
            val ensureTv =  requireView().findViewById<TextView>(ViewIds.ensureTv)
            ensureTv.background=ContextCompat.getDrawable(context!!, R.drawable.bg_blue_btn)
            ensureTv.isEnabled = true

            val scannedSealCodeTip =  requireView().findViewById<LinearLayout>(ViewIds.scannedSealCodeTip)
            scannedSealCodeTip.visibility = View.GONE

            val scannedSealCodeResultLl =  requireView().findViewById<LinearLayout>(ViewIds.scannedSealCodeResultLl)
            scannedSealCodeResultLl.visibility = View.VISIBLE
        }
    }

    private fun initAction() {
        // Closing pops the screen without clearing scannedSealCodes and without calling the
        // listener, so nothing is confirmed.
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener { view ->
            pop()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
        // On devices with a laser barcode gun the torch toggle is hidden; otherwise it is shown
        // and switches the camera torch.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // The selected state is the single source for the torch: it is flipped first,
                    // and the torch and the label then follow it.
                    isSelected = !isSelected
                    scannerView?.setTorchEnabled(it.isSelected)
                    if (it.isSelected) {
                        setText(getString(R.string.tap_to_close))
                    } else {
                        setText(getString(R.string.tap_to_light_up))
                    }

                    UatuViewTrackingManager.trackViewOnClick(it)
                }
            }
        }

        // Hands the live list to the activity and then pops, so the activity receives the codes
        // before this fragment leaves.
        requireView().findViewById<TextView>(ViewIds.ensureTv)?.setOnClickListener { view ->
            listener?.onSealUpReady(scannedSealCodes)
            pop()
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }
}
