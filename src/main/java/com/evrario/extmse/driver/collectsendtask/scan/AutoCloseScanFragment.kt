/*
 * Shows a camera scan page that embeds a ScanFragment in R.id.scannerContainer, hands the first
 * recognised code to a caller's callback and then closes itself. newInstance puts the title and
 * empty tip into the arguments and keeps the callback in a field. onViewCreated wires the close
 * and flashlight controls, then sets up and launches the scanner. Codes arrive either through
 * onScanComplete or through the ScanListener method onScanned, and both paths go to
 * handleScanCode. onDestroyView detaches the listener.
 */
package com.evrario.extmse.driver.collectsendtask.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.base.ScanFragment
import com.evrario.extmse.driver.util.DensityUtils
import com.evrario.extmse.driver.util.DeviceHelper
import com.evrario.extmse.driver.util.isSupportLaserBargun
import com.evrario.extmse.driver.util.playRawAudio
import com.evrario.lib.common.util.deprecated.ContextUtils
import com.evrario.scan.ScanLauncher
import com.evrario.scan.ScannerOptions
import com.evrario.scan.common.ScanResultType
import app.toast.ToastFacade

/**
 * 扫码页面，识别成功后回调结果并自动关闭
 */
class AutoCloseScanFragment : BaseFragment(), ScanFragment.ScanListener {
    /**
     * Set only by newInstance. When it is null, a scanned code still plays the beep and closes the
     * page.
     */
    private var scanCallback: ((String) -> Unit)? = null
    /**
     * Null until initScanFrag runs, or if the launch returns null. Every use is a safe call, so
     * each one then does nothing.
     */
    private var scanner: ScanFragment? = null

    /**
     * 关闭
     */
    private fun onCloseClicked(v: View) {
        pop()
    }

    /**
     * 闪光灯开关
     */
    private fun onFlashlightClicked(v: View) {
        // The listener is attached to this same TextView, so v is this view. After the toggle,
        // v.isSelected holds the new state: selected turns the torch on and shows the close text.
        val flashlightSwitchTV = requireView().findViewById<TextView>(ViewIds.flashlightSwitchTv)
        flashlightSwitchTV.isSelected = !flashlightSwitchTV.isSelected
        scanner?.setTorchEnabled(v.isSelected)
        flashlightSwitchTV.text = getString(if (v.isSelected) R.string.tap_to_close else R.string.tap_to_light_up)
    }

    private fun initAction() {
        val contentView = requireView()
        contentView.findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener(::onCloseClicked)

        // Devices that support the laser bargun hide the flashlight toggle and attach no click
        // listener to it.
        if (isSupportLaserBargun) {
            val flashlightSwitchTV = contentView.findViewById<TextView>(ViewIds.flashlightSwitchTv)
            flashlightSwitchTV.visibility = View.GONE
        } else {
            val flashlightSwitchTV = contentView.findViewById<TextView>(ViewIds.flashlightSwitchTv)
            flashlightSwitchTV.visibility = View.VISIBLE
            flashlightSwitchTV.setOnClickListener(::onFlashlightClicked)
        }
    }

    /**
     * Pops this page and returns true, so the back press is consumed here.
     */
    override fun getOnBackPressSupport(): Boolean {
        pop()
        return true
    }

    override fun onDestroyView() {
        // The listener is removed before super tears the view down, so onScanned cannot reach
        // a page without a view.
        scanner?.removeScanListener(this)
        super.onDestroyView()
    }

    private fun initScanFrag() {
        val contentView = requireView()
        // Missing arguments or keys fall back to an empty string.
        val title = arguments?.getString("TITLE") ?: ""
        contentView.findViewById<TextView>(ViewIds.titleTv).text = title

        val emptyTip = arguments?.getString("EMPTY_TIP") ?: ""
        contentView.findViewById<TextView>(ViewIds.emptyTipTv).text = emptyTip

        // 按 375 宽的设计稿换算扫描框宽度
        val mWidth =
            Math.round(DensityUtils.px2dpApp(ContextUtils.getScreenWidth(context).toFloat()) * 1f / 375 * 340)
        // Example of the width maths: a converted screen width of 360 gives 360 / 375 × 340 =
        // 326.4, which rounds to 326. That value is paired with 130 as the frame ratio.
        val builder = ScannerOptions.Builder()
        builder.setTipText("")
        builder.setFrameRatio(mWidth.toFloat(), 130f)
        builder.setScanRectWidth(58f)
        builder.setLaserThickness(4f)
        builder.setClearMenuTypes(true)
        builder.setLaserStyle(
            ScannerOptions.LaserStyle.RES_LINE,
            R.drawable.icon_scan_line
        )
        builder.setFrameColor(resources.getColor(R.color.color_00aeff))
        builder.setCornerLength(26f)
        // The nullable cast leaves scanner null if launch returns null. A non-null result of
        // another type would throw.
        scanner = ScanLauncher.launch(
            this, ScanFragment::class.java, R.id.scannerContainer, builder.build(), ::onScanComplete
        ) as ScanFragment?
        scanner?.addScanListener(this)
    }

    private fun onScanComplete(result: ScanResultType): Boolean {
        when (result) {
            is ScanResultType.ScanSuccess -> {
                handleScanCode(result.code)
                // On success the preview restarts after 1 s. On error it restarts after 2 s, plays
                // the error sound and shows a 2 s toast.
                scanner?.restartPreviewAfterDelay(1 * 1000L)
            }

            is ScanResultType.ScanError -> {
                // With no context, because the page is detached, no sound plays.
                context?.let { playRawAudio(it, R.raw.scan_error) }
                scanner?.restartPreviewAfterDelay(2 * 1000L)

                ToastFacade.showInfo(getString(R.string.scanning_failed), 2000)
            }
        }
        return false
    }

    /**
     * Both onScanComplete and onScanned end here. The callback runs before pop() so the caller
     * receives the code while this page is still attached.
     */
    private fun handleScanCode(code: String) {
        // The callback runs first, then the beep plays and the page pops. If context is null, the
        // beep is skipped but the pop still happens.
        scanCallback?.invoke(code)
        context?.let { playRawAudio(it, R.raw.beep) }
        pop()
    }

    override fun onScanned(scanCode: String) {
        handleScanCode(scanCode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scan_truck_num, container, false)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visibility change, so the translucent status bar is set again whenever the
        // page returns.
        DeviceHelper.setTranslucentStatus(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both init methods call requireView, which only succeeds after onCreateView has returned
        // the inflated layout.
        initAction()
        initScanFrag()
    }

    companion object Factory {

        /**
         * title 标题
         * emptyTip 空tip文案
         */
        fun newInstance(title: String, emptyTip:String, onScanSuccess:(String)-> Unit): AutoCloseScanFragment {
            val fragment = AutoCloseScanFragment()
            // Only the two strings go into the Bundle. The callback is stored straight into the
            // instance field.
            Bundle().run {
                putString("TITLE", title)
                putString("EMPTY_TIP", emptyTip)
                fragment.setArguments(this)
                fragment.scanCallback = onScanSuccess
            }
            return fragment
        }
    }
}
