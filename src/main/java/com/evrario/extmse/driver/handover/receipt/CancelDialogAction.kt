/*
 * Closes the dialog it is given, allowing state loss, as a reusable button delegate.
 */
package com.evrario.extmse.driver.handover.receipt

import androidx.fragment.app.DialogFragment

object CancelDialogAction : Function1<DialogFragment,Unit> {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
    }
}
