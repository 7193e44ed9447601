/*
 * Stateless button listener that just dismisses its dialog, shared as one object.
 */
package com.evrario.extmse.driver.collectsendtask.preview

import android.content.DialogInterface

/**
 * 弹窗按钮回调，点击后弹窗消失
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
