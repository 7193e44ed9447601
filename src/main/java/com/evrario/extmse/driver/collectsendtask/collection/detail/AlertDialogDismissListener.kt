/*
 * Shared, stateless dialog button listener that closes the clicked dialog, whichever button was
 * pressed.
 */
package com.evrario.extmse.driver.collectsendtask.collection.detail

import android.content.DialogInterface

object AlertDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
