/*
 * Dialog that shows an order id and an optional latest expected time, with a button that copies
 * the id to the clipboard. All views are bound once in init from the constructor arguments. The
 * show and dismiss overrides turn repeated calls into no-ops.
 */
package com.evrario.extmse.driver.expecttime

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import java.text.SimpleDateFormat
import java.util.Locale

class ExpectTimeDialog(context: Context, orderId: String?, eta: String?) : Dialog(context, R.style.Dialog) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(context, R.layout.dialog_order_expect_time, null)
        setContentView(view)

        // 运单号
        findViewById<TextView>(ViewIds.orderIdTv).text = orderId
        // 预计最晚时间
        eta?.toLongOrNull()?.let {
            val format =  SimpleDateFormat("yyyy MM/dd HH:mm", Locale.getDefault())
            findViewById<TextView>(ViewIds.etaTv).text = format.format(it * 1000)
        }

        findViewById<TextView>(ViewIds.btnCopyIv).setOnClickListener {
            // 复制运单号到剪贴板
            orderId?.let {
                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is the copied-message text followed by the id. With a null
                // orderId nothing is copied, but the dialog still closes.
                val clipData = ClipData.newPlainText(context.getString(R.string.order_number_copied) + it, it)
                cm.primaryClip = clipData
                ToastFacade.showInfo(context.getString(R.string.order_number_copied_to_board))
            }
            dismiss()
        }
    }

    override fun show() {
        if (isShowing) {
            return
        }
        super.show()
    }

    override fun dismiss() {
        if (!isShowing) {
            return
        }
        super.dismiss()
    }

}
