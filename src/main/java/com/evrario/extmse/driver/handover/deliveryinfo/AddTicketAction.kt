/*
 * Builds a DeliveryTicketView from the given orders, POD URLs and signatures, and appends it to
 * the deliveryTicketPodLl container on the fragment's view. Its delete and image-click callbacks
 * go to DeleteTicketListener and PreviewTicketListener, which act on the same fragment. When the
 * current task has related orders enabled, the add-receipt button is hidden once the ticket is
 * added, and DeleteTicketListener shows it again.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp

internal class AddTicketAction(
    private val fragment: DeliveryOrderCommitFragment
) : Function3<List<OrderModel>, List<String>?, List<SignatureData>?, Unit> {

    override fun invoke(orderList: List<OrderModel>, poduList: List<String>?, signatureList: List<SignatureData>?) {
        with (DeliveryTicketView(fragment.requireContext())) {
            deleteClickListener = DeleteTicketListener(fragment)
            urlImageClickListener = PreviewTicketListener(fragment)
            setBackgroundColor(Color.parseColor("#f8f8f8"))
            setPadding(0, dp2pxApp(15f), 0, dp2pxApp(15f))
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Note the argument order: signatureList is passed before poduList, which differs from
            // the order of invoke's parameters.
            bindData(orderList, signatureList, poduList, true)
            // The view is added with the full-width, wrap-content params built above, so it spans
            // the container and grows with its bound content.
            fragment.requireView().findViewById<LinearLayout>(R.id.deliveryTicketPodLl)
                .addView(this, lp)
            // The "== true" check treats a null task model the same as disabled, so the button
            // then stays visible.
            if (fragment.curTaskDetailModel?.isRelatedOrderEnable() == true) {
                fragment.requireView().findViewById<TextView>(R.id.tvAddPodReceipt).visibility =
                    View.INVISIBLE
            }
        }
    }
}
