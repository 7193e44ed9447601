/*
 * Stateless button listener that dismisses the clicked dialog whichever button was pressed, the
 * same as AlertDialogDismissListener.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import android.content.DialogInterface

object ConfirmDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
