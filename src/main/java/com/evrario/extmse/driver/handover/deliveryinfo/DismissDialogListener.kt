package com.evrario.extmse.driver.handover.deliveryinfo

import com.evrario.lib.nxdesign.dialog.input.InputAutoConfirmDialogFragment

/**
 * 关闭对话框（(InputAutoConfirmDialogFragment, String) -> Unit）。
 */
internal object DismissDialogListener : (InputAutoConfirmDialogFragment, String) -> Unit {

    override fun invoke(dialog: InputAutoConfirmDialogFragment, text: String) {
        // The entered text is ignored; closing never validates or saves it.
        dialog.dismissAllowingStateLoss()
    }
}
