/*
 * Runs a screen that collects box codes, or waybill ids when started as external, against a
 * BoxCodeSet. The set arrives as JSON in the fragment arguments. Codes come from the launcher's
 * scan callback, the ScanListener onScanned hook or the manual input button, and all of them go
 * through onScanOrInputResult. That method asks the set to check each code, then records it, plays
 * a sound, shows a toast, logs a stat and refreshes the list and counter. Committing confirms the
 * set and posts its JSON before popping. Closing or pressing back cancels it, with a confirmation
 * only when unsubmitted scans exist.
 */
package com.evrario.extmse.driver.scanboxcode

import android.content.DialogInterface
import android.content.res.AssetFileDescriptor
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.boxcode.BoxCodeAdapter
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.deliveryinfo.dialog.MultiBoxChooseDialog
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.CheckBoxCodeResult
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade
import java.io.IOException

/**
 * Registers itself as a ScanFragment.ScanListener in initScanFragment and unregisters in
 * onDestroyView, so code delivery is tied to the view's lifetime.
 */
class ScanBoxCodeFragment : BaseFragment(), ScanFragment.ScanListener {
    companion object {
        private const val ARG_KEY_BOX_CODE_SET_JSON = "box_code_set_json"
        private const val ARG_KEY_IS_EXTERNAL = "is_external"
        private const val ARG_KEY_LOAD_TYPE = "load_type"

        /**
         * The set is serialized with Gson here and rebuilt in onViewCreated, so this screen works
         * on its own deserialized object. The result goes back only through the JSON posted on
         * commit.
         */
        fun newInstance(boxCodeSet: BoxCodeSet, isExternal: Boolean, loadType: String): ScanBoxCodeFragment {
            val fragment = ScanBoxCodeFragment()
            val args = Bundle()
            val json = Gson().toJson(boxCodeSet)
            args.putString(ARG_KEY_BOX_CODE_SET_JSON, json)
            args.putBoolean(ARG_KEY_IS_EXTERNAL, isExternal)
            args.putString(ARG_KEY_LOAD_TYPE, loadType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Always returns true so the host never handles back itself; the pop happens inside the
     * callback, possibly only after the user confirms in the dialog.
     */
    override fun getOnBackPressSupport(): Boolean {
        exitWithConfirm {
            boxCodeSet?.cancel()
            pop()
        }
        return true
    }

    private var scanner: ScanFragment? = null
    /**
     * Null when the JSON argument fails to parse; every later use is null-safe, so the screen
     * still opens with an empty list.
     */
    private var boxCodeSet: BoxCodeSet? = null

    private lateinit var scanBoxCodeAdapter: BoxCodeAdapter
    /**
     * Chooses the title, hint, stat keys and adapter mode; it is also passed to BoxCodeAdapter.
     */
    private var isExternal: Boolean = false
    /**
     * Sent unchanged as the UatuExtraInfoModel payload of every stat log on this screen.
     */
    private var loadType: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_delivery_boxcode_scan, container, false)
    }

    override fun onDestroyView() {
        // Without this the scanner could keep calling onScanned on a fragment whose view is gone,
        // and requireView would then throw.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val codeSetJson = arguments?.getString(ARG_KEY_BOX_CODE_SET_JSON)
        isExternal = arguments?.getBoolean(ARG_KEY_IS_EXTERNAL) ?: false
        loadType = arguments?.getString(ARG_KEY_LOAD_TYPE) ?: ""
        // Any parse exception is swallowed and yields null; the counter then shows "0/null"
        // because the total is interpolated from a null set.
        boxCodeSet = try {
            Gson().fromJson<BoxCodeSet>(codeSetJson, BoxCodeSet::class.java)
        } catch (e: Exception) {
            null
        }
        // Runs after the arguments are read because the title, hint, torch button, adapter and
        // stat keys all depend on isExternal, and every init step needs requireView.
        updateInputMode(isExternal)
        initAction()
        updateScanCountView()
        initScanFragment()
        initRecyclerView()
    }

    private fun exitWithConfirm(doQuit: () -> Unit) {
        // Only temporary, not yet committed scans trigger the prompt; codes that count as already
        // scanned locally let the user leave immediately.
        if ((boxCodeSet?.getTempScannedCount() ?: 0) > 0) {
            DialogUtils.createConfirmDialog(
                context,
                getString(R.string.you_do_not_submit_yet),
                getString(R.string.exit),
                R.color.blue,
                getString(R.string.app_business_cancel),
                { confirmDialog: DialogInterface, _: Int ->
                    confirmDialog.dismiss()
                    doQuit()
                },
                { confirmDialog: DialogInterface, _: Int ->
                    confirmDialog.dismiss()
                }
            ).show()
        } else {
            doQuit()
        }
    }

    private fun initAction() {
        requireView().findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener {
            exitWithConfirm {
                boxCodeSet?.cancel()
                pop()
            }
        }
        // Toggles between camera and manual entry. The label shows the mode the user can switch
        // to, and the scanner is paused while the input panel is visible so the camera does not
        // decode codes in the background.
        requireView().findViewById<TextView>(ViewIds.switchTv).setOnClickListener {
            if (requireView().findViewById<ConstraintLayout>(ViewIds.inputCl).isVisible) {
                requireView().findViewById<TextView>(ViewIds.switchTv).text = getString(R.string.input)
                requireView().findViewById<ConstraintLayout>(ViewIds.inputCl).isVisible = false
                scanner?.onResume()
                hideSoftInput()
            } else {
                requireView().findViewById<TextView>(ViewIds.switchTv).text = getString(R.string.scan_code)
                requireView().findViewById<ConstraintLayout>(ViewIds.inputCl).isVisible = true
                scanner?.onPause()
                showSoftInput(requireView().findViewById(ViewIds.codeInputEt))
            }
        }
        requireView().findViewById<TextView>(ViewIds.addInputCodeTv).setOnClickListener {
            // The text is passed as-is, empty or not; validation is left to checkNewcode and ends
            // in its failure branches.
            val codeStr = requireView().findViewById<EditText>(ViewIds.codeInputEt).text?.toString()
            onScanOrInputResult(codeStr, false)
        }
        // Devices with a laser scan gun get no torch button, so setTorchEnabled is never called
        // there.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isVisible = false
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isVisible = true
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).setOnClickListener {
                // The selected state is flipped first, and it is this same view, so it.isSelected
                // below reads the new value: an unlit torch becomes selected, turns on and shows
                // the close label.
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected =
                    !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                scanner?.setTorchEnabled(it.isSelected)
                requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text = getString(
                    if (it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up
                )
            }
        }
        requireView().findViewById<TextView>(ViewIds.commitScanRstTv).setOnClickListener {
            // Confirm must come before serializing so the posted JSON carries the confirmed scans;
            // the 5000 code and empty string go to EventPoster as they are.
            boxCodeSet?.confirmScannedCode()
            EventPoster.postData(
                5000,
                "",
                Gson().toJson(boxCodeSet)
            )
            pop()
        }
    }

    private fun updateScanCountView() {
        val localCount = boxCodeSet?.getLocalAlreadyScannedCount() ?: 0
        val tempCount = boxCodeSet?.getTempScannedCount() ?: 0
        // Example: 3 local and 2 temporary scans with 10 needed give "5/10"; only the "5" is
        // colored, because the span ends at the length of totalDone as text, which is two
        // characters for 12.
        val totalDone = localCount + tempCount
        val dispText = "${totalDone}/${boxCodeSet?.getTotalNeedScanAndCommitCount()}"
        val styledText = SpannableString(dispText)
        styledText.setSpan(
            ForegroundColorSpan(Color.parseColor("#1D76DF")),
            0,
            totalDone.toString().length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(ViewIds.scanRstTv).text = styledText
        // Includes local scans, so commit stays enabled even when this visit added nothing new.
        requireView().findViewById<TextView>(ViewIds.commitScanRstTv).isEnabled = totalDone > 0
    }

    /**
     * Every path returns false; the let/elvis pair returns false whether or not the scanner
     * exists.
     */
    private fun onScanComplete(result: ScanResultType): Boolean {
        // Resume previewing after a short pause; longer when nothing was decoded
        when (result) {
            is ScanResultType.ScanError -> scanner?.restartPreviewAfterDelay(2000)?.let { return false } ?: return false
            is ScanResultType.ScanSuccess -> {
                // Flagged as a camera scan so the toasts use the scan wording rather than the
                // input wording.
                onScanOrInputResult(result.code, true)
                scanner?.restartPreviewAfterDelay(1000)?.let { return false } ?: return false
            }
        }
        return false
    }

    /**
     * checkNewcode reports through a callback; every branch below runs inside it, so nothing here
     * happens when the set is null.
     */
    private fun onScanOrInputResult(scanCode: String?, isScanRst: Boolean) {
        boxCodeSet?.checkNewcode(scanCode) {
            when (it) {
                is CheckBoxCodeResult.Success -> {
                    // Records the matched item in the set before the list and counter are
                    // refreshed, so both reflect the new scan.
                    boxCodeSet?.scanOneCode(it.boxItem)
                    // The force unwrap throws if the fragment has been detached by the time the
                    // callback runs.
                    context!!.let { ctx ->
                        if (isExternal) {
                            StatLogger.logStat(ctx, "sf_scanpg.successst show 外部任务逐票扫运单号装卸，扫码成功toast曝光", UatuExtraInfoModel(loadType))
                        } else {
                            StatLogger.logStat(ctx, "scanpg.successst show 扫码页面扫码成功toast曝光（扫码装/扫码卸）", UatuExtraInfoModel(loadType))
                        }
                    }
                    playSound(R.raw.scan_success)
                    ToastFacade.showSuccess(
                        getString(
                            if (isScanRst) R.string.successfully_scanned else R.string.input_successfully
                        )
                    )
                    // A full refresh is used because the change is not tied to a known position in
                    // the list.
                    scanBoxCodeAdapter.notifyDataSetChanged()
                    updateScanCountView()
                }
                is CheckBoxCodeResult.Dumplicated -> {
                    context!!.let { ctx ->
                        StatLogger.logStat(
                            ctx,
                            if (isExternal) "sf_scanpg.failst show 外部任务逐票扫运单号装卸，扫码失败toast曝光" else {
                                "scanpg.failst show 扫码页面扫码失败toast曝光（扫码装/扫码卸）"
                            },
                            UatuExtraInfoModel(loadType)
                        )
                    }
                    // A duplicate changes no state, so neither the list nor the counter is
                    // refreshed.
                    playSound(R.raw.scan_error)
                    ToastFacade.showWarning(getString(R.string.the_code_has_been_scanned))
                }
                is CheckBoxCodeResult.Invalid -> {
                    // Unlike the other failure branches, this one logs no stat.
                    playSound(R.raw.scan_error)
                    ToastFacade.showError(getString(R.string.scanning_box_not_in_task))
                }
                is CheckBoxCodeResult.MultiTarget -> {
                    // The code matches several boxes; the user's pick is then handled exactly like
                    // the Success branch, keeping the original isScanRst wording.
                    val list = it.boxlist
                    val dialog = MultiBoxChooseDialog(
                        context!!,
                        list
                    ) { _boxItem ->
                        boxCodeSet?.scanOneCode(_boxItem)
                        context!!.let { ctx ->
                            StatLogger.logStat(
                                ctx,
                                if (isExternal) "sf_scanpg.successst show 外部任务逐票扫运单号装卸，扫码成功toast曝光" else {
                                    "scanpg.successst show 扫码页面扫码成功toast曝光（扫码装/扫码卸）"
                                },
                                UatuExtraInfoModel(loadType)
                            )
                        }
                        playSound(R.raw.scan_success)
                        ToastFacade.showSuccess(
                            getString(
                                if (isScanRst) R.string.successfully_scanned else R.string.input_successfully
                            )
                        )
                        scanBoxCodeAdapter.notifyDataSetChanged()
                        updateScanCountView()
                    }
                    // Pause before showing so no further scans arrive while choosing. Any
                    // dismissal, whether by picking or cancelling, resumes the camera unless the
                    // input panel is open.
                    dialog.setOnDismissListener {
                        // view is read through a safe call because the dialog can be dismissed
                        // after this fragment's view is destroyed.
                        if (view?.findViewById<ConstraintLayout>(ViewIds.inputCl)?.isVisible != true) {
                            scanner?.onResume()
                        }
                    }
                    scanner?.onPause()
                    dialog.show()
                }
                else -> {
                    // Covers any other CheckBoxCodeResult; the message depends on whether the code
                    // came from the camera or from typing.
                    context!!.let { ctx ->
                        StatLogger.logStat(
                            ctx,
                            if (isExternal) "sf_scanpg.failst show 外部任务逐票扫运单号装卸，扫码失败toast曝光" else {
                                "scanpg.failst show 扫码页面扫码失败toast曝光（扫码装/扫码卸）"
                            },
                            UatuExtraInfoModel(loadType)
                        )
                    }
                    playSound(R.raw.scan_error)
                    ToastFacade.showError(getString(if (isScanRst) R.string.scan_code_error else R.string.input_error_again))
                }
            }
        }
    }

    /**
     * The parameter shadows the field; onViewCreated passes the field's value, so both agree.
     */
    private fun updateInputMode(isExternal: Boolean) {
        if (isExternal) {
            requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.scan_sf_waybill_id)
            requireView().findViewById<EditText>(ViewIds.codeInputEt).hint = getString(R.string.input_sf_waybill_id)
        } else {
            requireView().findViewById<TextView>(ViewIds.titleTv).text = getString(R.string.scan_box_code)
            requireView().findViewById<EditText>(ViewIds.codeInputEt).hint = getString(R.string.please_input_box_code)
        }
    }

    private fun initScanFragment() {
        // Scan frame width: 340 of a 375-wide design, scaled to the screen
        val width = Math.round(px2dpApp(ContextUtils.getScreenWidth(context).toFloat()) * 1.0f / 375 * 340)
        val builder = ScannerOptions.Builder()
        builder.setTipText("")
        builder.setFrameRatio(width.toFloat(), 130f)
        builder.setScanRectWidth(58f)
        builder.setLaserThickness(4f)
        builder.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
        builder.setFrameColor(resources.getColor(R.color.color_00aeff))
        builder.setCornerLength(26f)
        val scannerOptions = builder.build()
        // The launcher returns a nullable ScanFragment placed in scannerContainer; every scanner
        // call here is null-safe, so a missing scanner just disables camera control.
        scanner = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            scannerOptions,
            { scanResultType ->
                onScanComplete(scanResultType)
            }
        )
        // Besides the launch callback, codes can also arrive through onScanned; both paths end in
        // onScanOrInputResult.
        scanner?.addScanListener(this)
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.boxCodeRv)?.layoutManager = LinearLayoutManager(context)
        // An unparsed set gives an empty list, so the lateinit adapter is always initialized
        // before any result callback uses it.
        scanBoxCodeAdapter = BoxCodeAdapter(boxCodeSet?.getAllDisplayItems() ?: arrayListOf(), isExternal)
        requireView().findViewById<RecyclerView>(ViewIds.boxCodeRv)?.adapter = scanBoxCodeAdapter
    }

    private fun playSound(res: Int) {
        // A new player is created on each call and released on completion, on a playback error or
        // on an IOException while loading, so overlapping beeps each own their player.
        var afd: AssetFileDescriptor? = null
        val mediaPlayer = MediaPlayer()
        try {
            afd = resources.openRawResourceFd(res)
            try {
                mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            } finally {
                // The descriptor is closed right after setDataSource, as MediaPlayer allows, so it
                // is not left open while the sound plays.
                afd.close()
            }
            mediaPlayer.setOnErrorListener { player: MediaPlayer, what: Int, extra: Int ->
                player.release()
                // Returning true marks the error as handled, so the completion listener is not
                // also called on an already released player.
                true
            }
            mediaPlayer.setOnCompletionListener { player: MediaPlayer ->
                player.release()
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.isLooping = false
            // Fixed at 10 percent volume on the music stream; prepare is synchronous, which is
            // acceptable for short raw clips.
            mediaPlayer.setVolume(0.1f, 0.1f)
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: IOException) {
            mediaPlayer.release()
        }
    }

    /**
     * Codes pushed by the scanner listener are treated as camera scans, the same as the launcher
     * callback.
     */
    override fun onScanned(scanCode: String) {
        onScanOrInputResult(scanCode, true)
    }
}
