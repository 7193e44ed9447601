/*
 * Removes a receipt ticket view from deliveryTicketLl. When the task has related orders enabled,
 * it makes the add-receipt button visible again, reversing what AddReceiptListener hides.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.ViewIds

/**
 * 移除一张回单（(DeliveryTicketView) -> Unit）：从 deliveryTicketLl 移除该视图；
 * 若当前任务 isRelatedOrderEnable，显示 tvAddReceipt。
 */
internal class RemoveTicketViewListener(
    private val fragment: DeliveryOrderCommitFragment
) : (DeliveryTicketView) -> Unit {

    override fun invoke(view: DeliveryTicketView) {
        fragment.requireView().findViewById<LinearLayout>(ViewIds.deliveryTicketLl).removeView(view)
        // A null task model leaves the button unchanged.
        if (fragment.curTaskDetailModel?.isRelatedOrderEnable() == true) {
            fragment.requireView().findViewById<TextView>(ViewIds.tvAddReceipt).visibility = View.VISIBLE
        }
    }
}
