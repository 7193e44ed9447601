/*
 * Shows a confirmation dialog for a phone number: DialogUtils builds it with a call action that
 * dials through callPhone and then dismisses, and a cancel action that only dismisses. showDialog
 * creates the dialog on first use and rebuilds it when it is already showing.
 */
package com.evrario.extmse.driver.home.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.solrodor.commonui.dialog.DialogUtils
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.callPhone
import app.resources.ResourceUtils

class PhoneCallDialog(private val context: Context, private val phoneNumber: String) {

    private var dialog: Dialog? = null

    private fun createDialog() {
        dialog = DialogUtils.createConfirmDialog(context, phoneNumber, ResourceUtils.getString(R.string.call),
                R.color.app_blue, ResourceUtils.getString(R.string.app_business_cancel),
                DialogInterface.OnClickListener { dialogInterface, which ->
                    context.callPhone(phoneNumber)
                    dialogInterface.dismiss()
                },
                DismissClickListener.instance)
    }

    fun showDialog() {
        if (dialog == null) {
            createDialog()
        }
        // A dialog already on screen is dismissed and replaced by a new one before show is called.
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
            createDialog()
        }
        dialog?.show()
    }

    private class DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            /**
             * One shared listener serves every dialog, since it holds no state.
             */
            val instance = DismissClickListener()
        }
    }
}
