/*
 * Removes a ticket view from the deliveryTicketPodLl container when its delete callback fires. For
 * tasks with related orders enabled, it then shows the add-receipt button again, undoing what
 * AddTicketAction hid.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

internal class DeleteTicketListener(
    private val fragment: DeliveryOrderCommitFragment
) : Function1<DeliveryTicketView, Unit> {
    override fun invoke(view: DeliveryTicketView) {
        fragment.requireView().findViewById<LinearLayout>(R.id.deliveryTicketPodLl)
            .removeView(view)
        // A slot is free again, so the add button comes back
        if (fragment.curTaskDetailModel?.isRelatedOrderEnable() == true) {
            fragment.requireView().findViewById<TextView>(R.id.tvAddPodReceipt).visibility =
                View.VISIBLE
        }
    }
}
