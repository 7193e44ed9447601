/*
 * Runs a box-code scanning screen in which codes from the camera scanner, or typed into the input
 * box, go through checkScannedCode. That method asks the BoxCodeSet, rebuilt from the fragment
 * arguments, whether the code matches, records any match, and plays a sound, shows a toast and
 * logs a stat. The set is the shared state: the adapter lists its display items, updateScanCount
 * reads its local and temporary counts, and confirmLeave checks the temporary count before
 * discarding it. Committing confirms the temporary codes, posts the set as JSON and pops the
 * screen, while leaving cancels them.
 */
package com.evrario.extmse.driver.boxcode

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.event.EventPoster
import com.evrario.extmse.driver.handover.deliveryinfo.dialog.MultiBoxChooseDialog
import com.evrario.extmse.driver.model.BoxCodeSet
import com.evrario.extmse.driver.model.CheckBoxCodeResult
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.lib.common.util.deprecated.ScreenUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade
import java.io.IOException

/**
 * Implements ScanFragment.ScanListener so that codes delivered through onScanned take the same
 * checking path as the launch callback in setupScanner.
 */
class BoxCodeScanFragment : BaseFragment(), ScanFragment.ScanListener {
    /**
     * Assigned in setupRecyclerView, which onViewCreated calls last, and refreshed from
     * checkScannedCode after every recorded code.
     */
    private lateinit var scanBoxCodeAdapter: BoxCodeAdapter
    /**
     * Set by ScanLauncher.launch in setupScanner and null before that, so every call goes through
     * a safe call; it is paused while the multi-box dialog or the typed-input panel is shown.
     */
    private var scannerController: ScanFragment? = null
    /**
     * Stays null when the arguments hold no JSON or Gson fails to parse it; then all set calls are
     * skipped and the counts fall back to 0.
     */
    private var boxCodeSet: BoxCodeSet? = null
    private var isExternal = false
    /**
     * Filled from the arguments in onViewCreated and attached to every stat log as
     * UatuExtraInfoModel.
     */
    private var loadType = ""

    companion object Factory {
        /**
         * Stores the set as Gson JSON under the keys that onViewCreated reads back, so the
         * fragment works on a copy; the caller only sees changes through the JSON posted on
         * commit.
         */
        fun create(boxCodeSet: BoxCodeSet, isExternal: Boolean, loadType: String): BoxCodeScanFragment {
            return BoxCodeScanFragment().apply {
                arguments = Bundle().apply {
                    putString("box_code_set_json", Gson().toJson(boxCodeSet))
                    putBoolean("is_external", isExternal)
                    putString("load_type", loadType)
                }
            }
        }
    }

    /**
     * 播放指定的资源文件。
     *
     * @param resId 要播放的资源文件的ID。
     */
    private fun playRawResource(resId: Int) {
        // 创建一个MediaPlayer实例
        val player = MediaPlayer()

        // A new player is made on every call, so overlapping sounds each own one; it is released
        // by the completion listener, the error listener, or the IOException branch.
        try {
            // 打开资源文件作为文件描述符
            val afd = resources.openRawResourceFd(resId)
            // use closes the asset descriptor as soon as setDataSource returns.
            afd.use { descriptor ->
                // 使用文件描述符设置数据源
                player.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            }

            // 设置MediaPlayer的错误和完成监听器
            player.apply {
                setOnErrorListener { mp, _, _ ->
                    mp?.release()
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener, which would release the player a second time.
                    true // 已处理错误
                }
                setOnCompletionListener { mp -> mp.release() }

                // 配置流类型和循环模式
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                isLooping = false

                // Plays both channels at a tenth of the music stream volume.
                setVolume(0.1f, 0.1f)
                // 准备并开始播放
                prepare()
                start()
            }
        } catch (ex: IOException) {
            // 若发生IO异常，释放MediaPlayer资源
            player.release()
        }
    }


    /**
     * isScanRst only picks the toast wording: it is true for camera codes and onScanned, and false
     * for typed input. Success records one item, MultiTarget lets the user pick one item,
     * Dumplicated gives an info toast, and any other result gives an error toast.
     */
    private fun checkScannedCode(scanCode: String?, isScanRst: Boolean) {
        boxCodeSet?.checkNewcode(scanCode) {
            when (it) {
                is CheckBoxCodeResult.Success -> {
                    val boxItem = it.boxItem
                    // The code is recorded before the list refresh and the count update so that
                    // both show the new state.
                    boxCodeSet?.scanOneCode(boxItem)
                    StatLogger.logStat(
                        requireContext(),
                        if (isExternal) "sf_scanpg.successst show \u5916\u90e8\u4efb\u52a1\u9010\u7968\u626b\u8fd0\u5355\u53f7\u88c5\u5378\uff0c\u626b\u7801\u6210\u529ftoast\u66dd\u5149"
                        else "scanpg.successst show \u626b\u7801\u9875\u9762\u626b\u7801\u6210\u529ftoast\u66dd\u5149\uff08\u626b\u7801\u88c5/\u626b\u7801\u5378\uff09",
                        UatuExtraInfoModel(
                            loadType,
                        )
                    )
                    playRawResource(R.raw.scan_success)
                    ToastFacade.showSuccess(getString(if (isScanRst) R.string.successfully_scanned else R.string.input_successfully))
                    // Redraws the whole list, because which row changed is not known here.
                    scanBoxCodeAdapter.notifyDataSetChanged()
                    updateScanCount()
                }

                is CheckBoxCodeResult.MultiTarget -> {
                    val list = it.boxlist
                    // The chosen item goes through the same record, log, sound, toast and refresh
                    // steps as the Success branch.
                    MultiBoxChooseDialog(requireContext(), list) { item ->
                        boxCodeSet?.scanOneCode(item)
                        StatLogger.logStat(
                            requireContext(),
                            if (isExternal) "sf_scanpg.successst show \u5916\u90e8\u4efb\u52a1\u9010\u7968\u626b\u8fd0\u5355\u53f7\u88c5\u5378\uff0c\u626b\u7801\u6210\u529ftoast\u66dd\u5149"
                            else "scanpg.successst show \u626b\u7801\u9875\u9762\u626b\u7801\u6210\u529ftoast\u66dd\u5149\uff08\u626b\u7801\u88c5/\u626b\u7801\u5378\uff09",
                            UatuExtraInfoModel(
                                loadType,
                            )
                        )
                        playRawResource(R.raw.scan_success)
                        ToastFacade.showSuccess(getString(if (isScanRst) R.string.successfully_scanned else R.string.input_successfully))
                        scanBoxCodeAdapter.notifyDataSetChanged()
                        updateScanCount()
                    }.apply {
                        // The dismiss listener is attached before show, so the scanner resumes
                        // whether the user picks an item or cancels.
                        setOnDismissListener {
                            scannerController?.onResume()
                        }
                        // Pausing before show keeps new codes from arriving while the user is
                        // choosing.
                        scannerController?.onPause()
                        show()
                    }
                }

                else -> {
                    // A duplicate always gets the same info text, whatever isScanRst is.
                    if (it is CheckBoxCodeResult.Dumplicated) {
                        StatLogger.logStat(
                            requireContext(),
                            if (isExternal) "sf_scanpg.failst show \u5916\u90e8\u4efb\u52a1\u9010\u7968\u626b\u8fd0\u5355\u53f7\u88c5\u5378\uff0c\u626b\u7801\u5931\u8d25toast\u66dd\u5149"
                            else "scanpg.failst show \u626b\u7801\u9875\u9762\u626b\u7801\u5931\u8d25toast\u66dd\u5149\uff08\u626b\u7801\u88c5/\u626b\u7801\u5378\uff09",
                            UatuExtraInfoModel(
                                loadType,
                            )
                        )
                        playRawResource(R.raw.scan_error)
                        ToastFacade.showInfo(getString(R.string.the_code_has_been_scanned))
                    } else {
                        StatLogger.logStat(
                            requireContext(),
                            if (isExternal) "sf_scanpg.failst show \u5916\u90e8\u4efb\u52a1\u9010\u7968\u626b\u8fd0\u5355\u53f7\u88c5\u5378\uff0c\u626b\u7801\u5931\u8d25toast\u66dd\u5149"
                            else "scanpg.failst show \u626b\u7801\u9875\u9762\u626b\u7801\u5931\u8d25toast\u66dd\u5149\uff08\u626b\u7801\u88c5/\u626b\u7801\u5378\uff09",
                            UatuExtraInfoModel(
                                loadType,
                            )
                        )
                        playRawResource(R.raw.scan_error)
                        ToastFacade.showError(getString(if (isScanRst) R.string.scan_code_error else R.string.input_error_again))
                    }
                }
            }
        }
    }

    /**
     * Only temporary, uncommitted codes trigger the dialog. For example, with a temporary count of
     * 0 the block runs at once; with 2 the dialog appears, where Exit dismisses it and then runs
     * the block, and Cancel only dismisses it.
     */
    private fun confirmLeave(exitBlock: () -> Unit) {
        if ((boxCodeSet?.getTempScannedCount() ?: 0) > 0) {
            DialogUtils.createConfirmDialog(requireContext(),
                getString(R.string.you_do_not_submit_yet),
                getString(R.string.exit),
                R.color.blue,
                getString(R.string.app_business_cancel),
                { d, _ ->
                run {
                    d.dismiss()
                    exitBlock.invoke()
                }
            }, { d, _ -> d.dismiss() }).show()
        } else {
            exitBlock.invoke()
        }
    }


    /**
     * Always returns true, so the back press counts as handled here; the screen only leaves
     * through the block, which is the same one the close icon uses.
     */
    override fun getOnBackPressSupport(): Boolean {
        confirmLeave {
            boxCodeSet?.cancel()
            pop()
        }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_boxcode_scan, container, false)
    }

    /**
     * Removes the listener before the view is torn down, so onScanned no longer reaches view
     * lookups after this point.
     */
    override fun onDestroyView() {
        scannerController?.removeScanListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments must be read first, because every setup step below reads isExternal,
        // loadType or boxCodeSet.
        val json = arguments?.getString("box_code_set_json")
        isExternal = arguments?.getBoolean("is_external") ?: false
        loadType = arguments?.getString("load_type") ?: ""
        // Gson returns null for a null string, and any parse exception also leaves the set null.
        boxCodeSet = try {
            Gson().fromJson(json, BoxCodeSet::class.java)
        } catch (e: Exception) {
            null
        }
        updateTitleAndHint(isExternal)
        initAction()
        updateScanCount()
        setupScanner()
        setupRecyclerView()
    }

    private fun updateTitleAndHint(external: Boolean) {
        requireView().findViewById<TextView>(ViewIds.titleTv).text =
            getString(if (external) R.string.scan_sf_waybill_id else R.string.scan_box_code)
        requireView().findViewById<EditText>(ViewIds.codeInputEt).hint =
            getString(if (external) R.string.input_sf_waybill_id else R.string.please_input_box_code)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView?>(ViewIds.boxCodeRv)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        // Falls back to an empty list when the set is null.
        scanBoxCodeAdapter = BoxCodeAdapter(
            boxCodeSet?.getAllDisplayItems() ?: arrayListOf(), isExternal)
        requireView().findViewById<RecyclerView?>(ViewIds.boxCodeRv)?.adapter = scanBoxCodeAdapter
    }

    private fun setupScanner() {
        val screenWidth = ScreenUtils.getScreenWidth(requireContext())
        // 以 375 为基准宽度，按屏幕宽度（dp）等比换算扫描框宽度
        val scanFrameWidth = Math.round(px2dpApp(screenWidth.toFloat()) * 1.0f / 375 * 340)
        val options = ScannerOptions.Builder().apply {
            setTipText("")
            // The frame is given as the scaled width against a fixed height of 130.
            setFrameRatio(scanFrameWidth.toFloat(), 130f)
            setScanRectWidth(58f)
            setLaserThickness(4f)
            setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.icon_scan_line)
            setFrameColor(resources.getColor(R.color.color_00aeff))
            setCornerLength(26f)
        }.build()
        scannerController = ScanLauncher.launch(
            this,
            ScanFragment::class.java,
            R.id.scannerContainer,
            options,
            {
                when (it) {
                    is ScanResultType.ScanSuccess -> {
                        // After a read the preview restarts with a delay of 1000, and after a scan
                        // error with a delay of 2000.
                        checkScannedCode(it.code, true)
                        scannerController?.restartPreviewAfterDelay(1000)
                    }
                    is ScanResultType.ScanError -> scannerController?.restartPreviewAfterDelay(2000)
                    else -> {}
                }
                false
            }
        )
        scannerController?.addScanListener(this)
    }

    private fun updateScanCount() {
        // Shows local already-scanned codes plus temporary ones. For example, local 3 and
        // temporary 2 with a total of 10 displays "5/10".
        val scanCount = (boxCodeSet?.getLocalAlreadyScannedCount() ?: 0) + (boxCodeSet?.getTempScannedCount() ?: 0)
        val totalText = "${scanCount}/${boxCodeSet?.getTotalNeedScanAndCommitCount()}"
        val spannableString = SpannableString(totalText).apply {
            // The span covers only the count digits: in "12/40" it colors indices 0 and 1.
            setSpan(
                ForegroundColorSpan(Color.parseColor("#1D76DF")),
                0,
                scanCount.toString().length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        requireView().findViewById<TextView>(ViewIds.scanRstTv).text = spannableString
        requireView().findViewById<TextView>(ViewIds.commitScanRstTv).apply {
            // Enabled whenever the combined count is above 0, so already-scanned local codes alone
            // also enable commit.
            isEnabled = scanCount > 0
        }
    }


    /**
     * Codes from the listener use the camera wording, the same as the launch callback.
     */
    override fun onScanned(scanCode: String) {
        checkScannedCode(scanCode, true)
    }

    /**
     * Must run after the arguments are read, because the flashlight branch and the leave paths
     * depend on fragment state.
     */
    private fun initAction() {
        requireView().findViewById<ImageView?>(ViewIds.closeIv)
            ?.setOnClickListener {
                confirmLeave {
                    boxCodeSet?.cancel()
                    pop()
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.switchTv)
            .setOnClickListener {
                // The input panel's visibility is the mode flag: when it is visible, a tap
                // switches to camera mode and relabels the button for input, and the other way
                // round.
                if (requireView().findViewById<ConstraintLayout>(ViewIds.inputCl).visibility == View.VISIBLE) {
                    // 当前是输入框，点击后切到扫描
                    requireView().findViewById<TextView>(ViewIds.switchTv).text = getString(R.string.input)
                    requireView().findViewById<ConstraintLayout>(ViewIds.inputCl).visibility = View.GONE
                    scannerController?.onResume()
                    hideSoftInput()
                } else {
                    requireView().findViewById<TextView>(ViewIds.switchTv).text = getString(R.string.scan_code)
                    requireView().findViewById<ConstraintLayout>(ViewIds.inputCl).visibility = View.VISIBLE
                    scannerController?.onPause()
                    showSoftInput(requireView().findViewById<EditText>(ViewIds.codeInputEt))
                }
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        requireView().findViewById<TextView>(ViewIds.addInputCodeTv)
            .setOnClickListener {
                // Typed text goes through the same check with isScanRst false; the box is not
                // cleared here.
                checkScannedCode(requireView().findViewById<EditText>(ViewIds.codeInputEt).text?.toString(), false)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        // On laser bargun devices the flashlight toggle is hidden and gets no listener.
        if (isSupportLaserBargun) {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv)
                .setOnClickListener {
                    // The selected state is flipped first, and the torch and the label then read
                    // it back from the same view.
                    requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected =
                        !requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).isSelected
                    scannerController?.setTorchEnabled(it.isSelected)
                    requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv).text =
                        getString(if (it.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
                    UatuViewTrackingManager.trackViewOnClick(it)
                }
        }
        requireView().findViewById<TextView>(ViewIds.commitScanRstTv).setOnClickListener { commitView ->
                boxCodeSet?.confirmScannedCode()
                val json = Gson().toJson(boxCodeSet)
                EventPoster.postData(5000, "", json)
                pop()
                UatuViewTrackingManager.trackViewOnClick(commitView)
            }
    }


}
