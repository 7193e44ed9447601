/*
 * Checks that Bluetooth is on before printing. checkPrintStatus first closes any prompt it showed
 * earlier. If Bluetooth is off, it shows a dialog whose confirm button opens the system Bluetooth
 * settings and whose cancel button just closes it. onViewCreated runs this check as soon as a
 * subclass's view exists.
 */
package com.evrario.extmse.driver.base

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.fragment.app.DialogFragment

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.bluetooth.BluetoothManager
import com.evrario.extmse.driver.util.showMessage

abstract class BasePrintFragment:BaseTitleFragment() {
    /**
     * 检测蓝牙是否开启，未开启时提示前往设置
     */
    protected fun checkPrintStatus(): Boolean {
        // The dialog from an earlier call is closed first, so repeated checks never stack prompts.
        printDialog?.dismiss()
        if (!BluetoothManager.isBluetoothEnabled()) {
            printDialog  = showMessage(mActivity, getString(R.string.please_turn_on_the_bluetooth_device), null,
                getString(R.string.go_turn_on), getString(R.string.app_business_cancel), {
                    val intent = Intent().apply {
                        action = Settings.ACTION_BLUETOOTH_SETTINGS
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    // 前往蓝牙设置界面
                    mActivity.startActivity(intent)
                    it.dismiss()
                }, {
                    // 关闭
                    it.dismiss()
                }
            )
        }
        // The Bluetooth state is read again here, so the result is false whenever the prompt was
        // just queued.
        return BluetoothManager.isBluetoothEnabled()
    }

    private var printDialog: DialogFragment? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The check runs on every view creation, and its result is ignored here.
        checkPrintStatus()
    }
}
