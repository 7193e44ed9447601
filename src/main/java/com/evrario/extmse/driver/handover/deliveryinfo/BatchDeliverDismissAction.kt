/*
 * Dialog callback that only dismisses the batch delivery dialog, allowing state loss.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import androidx.fragment.app.DialogFragment

/**
 * 批量交付弹窗：仅关闭弹窗。
 */
internal object BatchDeliverDismissAction : (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
    }
}
