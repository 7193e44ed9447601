/*
 * Checks on every view creation whether Bluetooth is on and, when it is off, shows a dialog whose
 * confirm button opens the system Bluetooth settings. Only one such dialog is held at a time,
 * because each check dismisses the previous one first.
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

abstract class BaseDialogFragment : BaseTitleFragment() {

    private var dialog: DialogFragment? = null

    /**
     * return false if not turn on
     */
    protected fun checkBluetoothEnabled(): Boolean {
        // Dismissing the previous prompt first keeps repeated checks from stacking several dialogs
        // on screen.
        dialog?.dismiss()
        if (!BluetoothManager.isBluetoothEnabled()) {
            dialog = showMessage(mActivity, getString(R.string.please_turn_on_the_bluetooth_device), null, getString(R.string.go_turn_on),
                getString(R.string.app_business_cancel), {
                    val intent = Intent()
                    intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                    // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task, apart
                    // from this activity's back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mActivity.startActivity(intent)
                    it.dismiss()
                }, {
                    it.dismiss()
                })
        }
        // This re-reads the adapter state instead of returning a cached value, so it is false
        // whenever the prompt was just shown.
        return BluetoothManager.isBluetoothEnabled()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkBluetoothEnabled()
    }
}
