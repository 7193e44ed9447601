/*
 * Handles success of the one-tap scan dialog. It shows a toast, logs a stat event chosen by load
 * or unload, marks every box code as scan-confirmed, passes the set back to the fragment and
 * dismisses the dialog.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import androidx.fragment.app.DialogFragment
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.LoadType
import com.evrario.extmse.driver.util.StatLogger
import app.toast.ToastFacade

/**
 * 一键扫码弹窗回调（DialogFragment -> Unit）：toast 成功、埋点（装/卸区分）、确认全部箱码并刷新 boxCodeSet，
 * 最后关闭弹窗。
 */
internal class ScanSuccessDialogListener(
    private val fragment: DeliveryOrderCommitFragment
) : (DialogFragment) -> Unit {

    override fun invoke(dialog: DialogFragment) {
        ToastFacade.showInfo(fragment.getString(R.string.success))
        val context = fragment.requireContext()
        // Any option type other than load, including a null deliveryOption, selects the unload
        // event.
        val trackTips = if (fragment.deliveryOption?.optionLoadType == LoadType.load) {
            "loadpg.easyscanbt.suc show 交付信息页-一键装成功toast"
        } else {
            "unloadpg.easyscanbt.suc show 交付信息页-一键卸成功toast"
        }
        StatLogger.logStat(context, trackTips)
        // boxCodeSet must be non-null here, otherwise this throws before the dialog is dismissed.
        fragment.boxCodeSet!!.scanConfirmAllCode()
        fragment.updateBoxCodeSet(fragment.boxCodeSet!!)
        dialog.dismiss()
    }
}
