/*
 * Checks a receipt code typed into an input dialog against an expected hash. On a match it hides
 * the check button, shows the entered code, updates the tip text, closes the dialog and shows a
 * toast. On a mismatch the dialog stays open and shows an error.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.view.View
import android.widget.TextView
import com.baidu.tts.tools.MD5Util
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.lib.nxdesign.dialog.input.InputConfirmDialog
import app.toast.ToastFacade

/**
 * 校验回单编号：输入内容的 MD5 与 checkCodes 一致则回显并关闭弹窗，否则在弹窗内提示错误。
 */
internal class CheckReceiptCodeListener(
    private val checkCodes: String,
    private val fragment: DeliveryOrderCommitFragment
) : (InputConfirmDialog, String) -> Unit {

    override fun invoke(dialog: InputConfirmDialog, input: String) {
        // The UTF-8 bytes of the input are hashed, and the result is compared with checkCodes as
        // an exact string, so letter case must match as well.
        if (MD5Util.toMd5(input.toByteArray(Charsets.UTF_8), false) != checkCodes) {
            dialog.showError(fragment.getString(R.string.incorrect_receipt_code))
        } else {
            fragment.requireView().findViewById<TextView>(ViewIds.btnCheckCodesTv).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(ViewIds.checkCodesTv).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(ViewIds.checkCodesTv).text = input
            fragment.requireView().findViewById<TextView>(ViewIds.checkCodesTipsTv).text =
                fragment.getString(R.string.fill_in_the_receipt_code_successfully)
            dialog.dismissAllowingStateLoss()
            ToastFacade.showInfo(fragment.getString(R.string.fill_in_the_receipt_code_successfully))
        }
    }
}
