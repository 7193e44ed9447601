/*
 * Builds one receipt ticket view and appends it to the fragment's deliveryTicketLl container. Each
 * new DeliveryTicketView is wired to RemoveTicketViewListener for deletion and to
 * PreviewTicketImageListener for image taps, both bound to the same fragment. When the current
 * task has related orders enabled, adding a ticket hides the add-receipt button, and
 * RemoveTicketViewListener shows it again when the ticket is removed.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.OrderModel
import com.evrario.extmse.driver.model.SignatureData
import com.evrario.extmse.driver.util.dp2pxApp
import com.evrario.extmse.driver.util.px2dpApp

/**
 * 添加一张回单（(List<OrderModel>, List<String>?, List<SignatureData>?) -> Unit）：
 * 构造 [DeliveryTicketView]（绑定删除与图片预览回调、padding、bg），
 * 填充后加入 deliveryTicketLl；若当前任务 isRelatedOrderEnable，则隐藏 tvAddReceipt。
 */
internal class AddReceiptListener(
    private val fragment: DeliveryOrderCommitFragment
) : (List<OrderModel>, List<String>?, List<SignatureData>?) -> Unit {

    override fun invoke(orderList: List<OrderModel>, urlList: List<String>?, signatureList: List<SignatureData>?) {
        val orderTicketItemView = DeliveryTicketView(fragment.requireContext()).apply {
            deleteClickListener = RemoveTicketViewListener(fragment)
            urlImageClickListener = PreviewTicketImageListener(fragment)
            setBackgroundColor(Color.parseColor("#f8f8f8"))
            // Vertical padding is 15 dp, converted to pixels, at the top and bottom only; left and
            // right stay 0.
            setPadding(0, dp2pxApp(15F), 0, dp2pxApp(15F))
        }
        // Full width, height fits content.
        val orderTicketItemViewLp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orderTicketItemView.bindData(orderList, signatureList, urlList, true)
        fragment.requireView().findViewById<LinearLayout>(ViewIds.deliveryTicketLl).addView(orderTicketItemView, orderTicketItemViewLp)
        // A null curTaskDetailModel does not compare equal to true, so the button is left as it
        // is; INVISIBLE keeps the button's layout space.
        if (fragment.curTaskDetailModel?.isRelatedOrderEnable() == true) {
            fragment.requireView().findViewById<TextView>(ViewIds.tvAddReceipt).visibility = View.INVISIBLE
        }
    }
}
