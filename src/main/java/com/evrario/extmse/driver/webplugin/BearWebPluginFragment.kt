/*
 * Hosts a web plugin inner fragment and gives it two callbacks. One prints base64 images over
 * Bluetooth and opens printer connection first when no printer is connected. The other opens a
 * scan screen and passes the scanned text back. This fragment's arguments are forwarded unchanged
 * to the inner fragment.
 */
package com.evrario.extmse.driver.webplugin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.collectsendtask.scan.AutoCloseScanFragment
import com.evrario.extmse.driver.print.PrintUtils
import com.evrario.extmse.driver.print.boxsign.PrinterConnectFragment
import com.evrario.extmse.driver.util.base64ToBitmap

class BearWebPluginFragment : BaseFragment() {

    private var innerFragment: BearWebPluginInnerFragment? = null

    companion object {
        /**
         * Stores PageName and PageData in the arguments, which onViewCreated hands on to the inner
         * fragment; PageData defaults to an empty string.
         */
        fun newInstance(pageName: String, pageData: String = "") = BearWebPluginFragment().apply {
            arguments = Bundle().apply {
                putString("PageName", pageName)
                putString("PageData", pageData)
            }
        }
    }

    /**
     * When the inner fragment exists, the back press is forwarded to the activity's dispatcher;
     * either way the method returns true.
     */
    override fun getOnBackPressSupport(): Boolean {
        innerFragment?.apply {
            requireActivity().onBackPressedDispatcher.onBackPressed()
            return true
        }

        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bear_plugin, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        innerFragment = BearWebPluginInnerFragment({ printPics: List<String>, resultCallback ->
            // Without a connected printer, connect one first and print afterwards
            BluetoothManager.currentConnection()?.device?.name.let {
                if (it.isNullOrEmpty()) {
                    start(PrinterConnectFragment.newInstance {
                        // Runs only after PrinterConnectFragment calls back. Each picture becomes
                        // its own print task, so resultCallback can fire once per picture.
                        printPics.forEach { item ->
                            item?.let { it.base64ToBitmap() }?.let {
                                PrintUtils.addPrintTask(it, { resultCallback(true) }, { resultCallback(false) })
                            }
                        }
                    })
                } else {
                    printPics.forEach { item ->
                        item?.let { it.base64ToBitmap() }?.let {
                            PrintUtils.addPrintTask(it, { resultCallback(true) }, { resultCallback(false) })
                        }
                    }
                }
            }
        }, { scanResultCallback: (String) -> Unit ->
            start(AutoCloseScanFragment.newInstance("扫描单号", "请扫描示例物流运单号") { scanResultCallback(it) })
        }).also {
            // Forwarding these arguments gives the inner fragment PageName and PageData, and
            // replace swaps out any fragment already in webFl.
            it.arguments = arguments
            childFragmentManager.beginTransaction().replace(R.id.webFl, it).commit()
        }
    }

}
