/*
 * Closes the given dialog, then asks CreateTaskFragment to remove the scanned entry keyed by line
 * id, sub-order id and box code, passing an empty string for any key that is null.
 */
package com.evrario.extmse.driver.handover.scan.createtask

import androidx.fragment.app.DialogFragment

import com.evrario.extmse.driver.home.tasklist.SelectLineModel
import com.evrario.extmse.driver.model.BoxModel

internal class AddScannedListDismissAction(
        private val fragment: CreateTaskFragment,
        private val selectLineModel: SelectLineModel,
        private val selectSubOrderModel: SelectLineModel.SelectSubOrderModel,
        private val selectBoxModel: BoxModel
) : (DialogFragment) -> Unit {

    override fun invoke(dialogFragment: DialogFragment) {
        // The dialog is dismissed first and allows state loss, so the removal still runs after
        // state is saved.
        dialogFragment.dismissAllowingStateLoss()
        val lineId = selectLineModel.getLineId() ?: ""
        val orderId = selectSubOrderModel.getSubOrderId() ?: ""
        val boxCode = selectBoxModel.box_code ?: ""
        fragment.removeScannedItemOf(lineId, orderId, boxCode)
    }
}
