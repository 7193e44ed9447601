/*
 * Handles a tap on a dialog button, then records the click for tracking whichever branch ran.
 */
package com.evrario.extmse.driver.home.truckload.loadresult

import android.app.Dialog
import android.view.View
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.uatu2.tracking.UatuViewTrackingManager

internal class ButtonClickListener(
    private val buttonMessage: ButtonMessageWrapper,
    private val loadResultDialog: LoadResultDialog,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Calls the button's delegate with the LoadResultDialog; when the safe call yields null,
        // as it does with no delegate set, the raw Dialog is dismissed instead.
        buttonMessage.btnClickDelegate?.invoke(loadResultDialog)
            ?: {
                dialog.dismiss()
            }()
        UatuViewTrackingManager.trackViewOnClick(view)
    }
}
