/*
 * Hosts a BearWebFragment inside the webFl container and gives it two native callbacks, one for
 * printing base64 images and one for scanning a waybill number. When printing, the code first
 * checks for a connected Bluetooth device with a non-empty name. Without one, it opens
 * PrinterSearchFragment and prints only when that screen invokes its block. With one, it prints
 * immediately. The PageName and PageData arguments set by newInstance are handed to the child
 * fragment so it can pick the page to load. Back presses are forwarded to the activity's
 * dispatcher.
 */
package com.evrario.extmse.driver.bear

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.collectsendtask.scan.ScanActivityFragment
import com.evrario.extmse.driver.print.PrintManager
import com.evrario.extmse.driver.print.boxsign.PrinterSearchFragment
import com.evrario.extmse.driver.util.base64ToBitmap

class BearPluginFragment: BaseFragment() {

    private var webFragment: BearWebFragment? = null

    /**
     * Returns true. Each time it is queried, it also forwards a back press to the activity's
     * dispatcher; the null-safe chain forwards nothing until onViewCreated has assigned
     * webFragment.
     */
    override fun getOnBackPressSupport() = true.apply {
        webFragment?.requireActivity()?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bear_plugin, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webFragment = BearWebFragment(
            appPrintCall = { list, result ->
                if (BluetoothManager.currentConnectDevice?.device?.name.isNullOrEmpty()) {
                    // Runs when there is no connected device or its name is blank; printing waits
                    // until PrinterSearchFragment calls this block.
                    val fragment = PrinterSearchFragment.create {
                        // The result callback runs once per image that decodes, so three images
                        // give three replies. If no image decodes, the page gets one failure.
                        var printed = false
                        list.forEach {
                            val bitmap = it.base64ToBitmap()
                            if (bitmap != null) {
                                printed = true
                                PrintManager.print(
                                    bitmap,
                                    successFun = {
                                        result(true)
                                    },
                                    failFun = {
                                        result(false)
                                    }
                                )
                            }
                        }
                        if (!printed) result(false)
                    }
                    start(fragment)
                } else {
                    // Runs when a named device is already connected, so the same decode-and-print
                    // loop starts at once with the same per-image replies.
                    var printed = false
                    list.forEach {
                        val bitmap = it.base64ToBitmap()
                        if (bitmap != null) {
                            printed = true
                            PrintManager.print(
                                bitmap,
                                successFun = {
                                    result(true)
                                },
                                failFun = {
                                    result(false)
                                }
                            )
                        }
                    }
                    if (!printed) result(false)
                }
            },
            appScanCall = { callBack ->
                val dialog = ScanActivityFragment.newInstance(
                    title = "扫描单号",
                    emptyTip = "请扫描示例运单号",
                ) {
                    // The scanned text is passed through unchanged; BearWebFragment ignores an
                    // empty string.
                    callBack(it)
                }
                start(dialog)
            }
        ).apply {
            // Shares this fragment's Bundle so BearWebFragment.loadUrl can read PageName and
            // PageData.
            arguments = this@BearPluginFragment.arguments
        }
        webFragment?.let {
            // Uses the child manager, so the web fragment lives and dies with this fragment's
            // view; commit is applied asynchronously.
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.webFl, it)
            transaction.commit()
        }
    }

    companion object {
        /**
         * pageData defaults to empty, which for the reportGeneration page produces a URL ending in
         * "task_id=" with no value.
         */
        fun newInstance(pageName: String, pageData: String = "") = BearPluginFragment().apply {
            arguments = Bundle().apply {
                putString("PageName", pageName)
                putString("PageData", pageData)
            }
        }
    }
}
