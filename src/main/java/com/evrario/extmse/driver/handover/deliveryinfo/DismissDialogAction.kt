/*
 * Dialog-button action that only dismisses the dialog, allowing state loss.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import androidx.fragment.app.DialogFragment

internal object DismissDialogAction : Function1<DialogFragment, Unit> {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
    }
}
