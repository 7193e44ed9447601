/*
 * Shows a centered modal that encodes code as a QR bitmap and prints showCode below it as text, so
 * the scanned value and the visible label can differ. The dialog is fully built in init. show()
 * dims the host activity to half alpha before displaying, and the dismiss listener restores full
 * alpha.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.Window
import app.extensions.dpToPx
import app.extensions.getScreenWidth
import app.extensions.setBackgroundAlpha
import app.extensions.wrapActivity
import com.evrario.extmse.driver.R
import com.evrario.scan.encode.QrConfig
import kotlinx.android.synthetic.main.dialog_qrcode.*

class QrCodeDialog(val activity: Activity, code: String, showCode: String) : Dialog(activity, R.style.Dialog) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(View.inflate(activity, R.layout.dialog_qrcode, null))
        setCanceledOnTouchOutside(true)
        window!!.let {
            val attributes = it.attributes
            // The width is the screen width value minus 155, passed through dpToPx.
            attributes.width = activity.wrapActivity().dpToPx((activity.wrapActivity().getScreenWidth() - 155).toFloat())
            attributes.gravity = Gravity.CENTER
            it.attributes = attributes
        }
        setOnDismissListener {
            activity.wrapActivity().setBackgroundAlpha(1f)
        }
        codeTv.text = showCode
        val config = QrConfig.Builder(activity).apply {
            setContent(code)
            setMargin(0)
            setSize(activity.wrapActivity().dpToPx(131f))
        }.build()
        val bitmap = config.encode()
        // When encode returns null, the image view keeps the content from its layout.
        if (bitmap != null) {
            qrCodeIv.setImageBitmap(bitmap)
        }
    }

    override fun show() {
        activity.wrapActivity().setBackgroundAlpha(0.5f)
        super.show()
    }
}
