/*
 * Input dialog callback that ignores the entered text and only dismisses the dialog, allowing
 * state loss.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog

/**
 * 关闭对话框（(InputConfirmDialog, String) -> Unit）。
 */
internal object DismissDialogListener : (InputConfirmDialog, String) -> Unit {

    override fun invoke(dialog: InputConfirmDialog, text: String) {
        dialog.dismissAllowingStateLoss()
    }
}
