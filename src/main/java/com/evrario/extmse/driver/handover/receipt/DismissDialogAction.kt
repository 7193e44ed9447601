/*
 * Dismisses the given dialog with state loss allowed, for use as a button click delegate.
 */
package com.evrario.extmse.driver.handover.receipt

import androidx.fragment.app.DialogFragment

object DismissDialogAction : Function1<DialogFragment,Unit> {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
    }
}
