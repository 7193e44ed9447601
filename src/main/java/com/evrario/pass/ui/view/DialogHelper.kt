/*
 * Shows simple alert dialogs built with AlertDialogBuilder: no title, one confirm button, and a
 * cancel button that is hidden because createDialog is given null cancel text. Any exception
 * thrown while creating or showing the dialog is printed, and the result is null.
 */
package com.evrario.pass.ui.view

import android.app.Dialog
import android.content.Context

class DialogHelper {

    /**
     * The listener does nothing, so the button only dismisses the dialog; passing false means the
     * back key cannot cancel it.
     */
    fun showAlert(context: Context, content: String, btnText: String) = showAlertDialog(context, content, false, btnText, NoOpDialogListener)

    fun showAlertDialog(context: Context, content: String, canceledOnTouchOutside: Boolean, confirmText: String, confirmListener: (Dialog, Int) -> Unit): Dialog? {
        return try {
            val alertDialog = createDialog(context, "", content, confirmText, confirmListener, null, NoOpConfirmListener, true)
            // Overrides the cancelable true set in createDialog, so this flag decides whether the
            // back key can cancel the dialog.
            alertDialog.setCancelable(canceledOnTouchOutside)
            alertDialog.show()
            alertDialog
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        }
    }

    private fun createDialog(context: Context, title: CharSequence, content: CharSequence, okBtnText: CharSequence, okClickListener: (Dialog, Int) -> Unit, cancelBtnText: CharSequence?, cancelClickListener: (Dialog, Int) -> Unit, cancelable: Boolean): Dialog {
        val builder = AlertDialogBuilder(context)
        builder.setTitle(title)
        builder.setContent(content)
        builder.setOkButton(okBtnText, okClickListener)
        builder.setCancelButton(cancelBtnText, cancelClickListener)
        val dialog = builder.build()
        dialog.setCancelable(cancelable)
        // Taps outside the dialog never dismiss it, whatever the cancelable flag is.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Placeholder listeners for buttons that need no action beyond the dismiss the builder already
     * performs.
     */
    private object NoOpDialogListener : ((Dialog, Int) -> Unit) {
        override operator fun invoke(dialog: Dialog, which: Int) {
        }
    }

    private object NoOpConfirmListener : ((Dialog, Int) -> Unit) {
        override operator fun invoke(dialog: Dialog, which: Int) {
        }
    }
}
