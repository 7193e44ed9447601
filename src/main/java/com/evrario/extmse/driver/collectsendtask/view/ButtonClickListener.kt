/*
 * Handles a dialog button click. A wrapper without a click delegate just dismisses the dialog,
 * while a wrapper with one passes the fragment to the delegate and does not dismiss the dialog
 * itself. In both cases the click is then tracked.
 */
package com.evrario.extmse.driver.collectsendtask.view

import android.app.Dialog
import android.view.View
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.uatu2.tracking.UatuViewTrackingManager

internal class ButtonClickListener(
    private val wrapper: ButtonMessageWrapper,
    private val fragment: OrdersDialogFragment,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        val delegate = wrapper.btnClickDelegate
        if (delegate == null) {
            dialog.dismiss()
        } else {
            delegate(fragment)
        }
        UatuViewTrackingManager.trackViewOnClick(v)
    }

}
