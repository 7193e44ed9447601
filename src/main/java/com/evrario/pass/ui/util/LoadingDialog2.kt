/*
 * Builds a loading dialog and shows or dismisses it. create inflates the loading layout, sets its
 * text and puts the inner LinearLayout into a styled Dialog. show and dismiss check isShowing
 * first, so repeated calls do nothing. They also catch any Throwable and print its stack trace, so
 * a failure never reaches the caller.
 */
package com.evrario.pass.ui.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.pass.ui.R
import com.evrario.pass.ui.ResourceIds

internal class LoadingDialog2 {
    companion object {
        fun create(context: Context): Dialog {
            val inflater = LayoutInflater.from(context)
            val loadingDialogLayout =
                inflater.inflate(R.layout.lib_pass_layout_loading_dialog, null)
            // Only this inner container becomes the dialog content, not the whole inflated root.
            val llLoading: LinearLayout = loadingDialogLayout.findViewById(ResourceIds.ll_loading)
            val tvLoading = loadingDialogLayout.findViewById<TextView>(ResourceIds.tv_loading)
            tvLoading.text = context.getString(R.string.loading)

            val result = Dialog(context, R.style.LoadingDailog)
            // Back can cancel the dialog, but a tap outside it cannot.
            result.setCancelable(true)
            result.setCanceledOnTouchOutside(false)
            // The loading view fills the dialog window in both directions.
            result.setContentView(llLoading, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            return result
        }

        fun show(dialog: Dialog) {
            try {
                if (!dialog.isShowing) {
                    dialog.show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }

        fun dismiss(dialog: Dialog) {
            try {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }
}
