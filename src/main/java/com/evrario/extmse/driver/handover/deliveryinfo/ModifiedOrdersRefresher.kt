/*
 * Replaces the fragment's modified-order list with the given orders and rebuilds their views in
 * haveModifiedOrdersLl. The container is emptied first. Each order is then added with its index
 * through addModifiedOrderView. updateModifiedOrdersView runs last in both the empty and the
 * non-empty case.
 */
package com.evrario.extmse.driver.handover.deliveryinfo

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.OrderVolumeWeightModel

/**
 * 刷新“已调改订单”（ArrayList<OrderVolumeWeightModel>）：清空容器 -> 重置控制提示 -> 据列表显隐 haveModifiedTv ->
 * 逐个 index addModifiedOrderView -> updateModifiedOrdersView。
 */
internal class ModifiedOrdersRefresher(
    private val fragment: DeliveryOrderCommitFragment
) : (ArrayList<OrderVolumeWeightModel>) -> Unit {

    override fun invoke(orders: ArrayList<OrderVolumeWeightModel>) {
        fragment.requireView().findViewById<LinearLayout>(ViewIds.haveModifiedOrdersLl).removeAllViews()
        fragment.requireView().findViewById<TextView>(ViewIds.tipControlTv).visibility = View.INVISIBLE
        fragment.modifiedOrders.clear()
        fragment.modifiedOrders.addAll(orders)
        // The list is never null here, so this is only an empty check; for example, an empty input
        // hides the label and the container.
        if (fragment.modifiedOrders.isNullOrEmpty()) {
            fragment.requireView().findViewById<TextView>(ViewIds.haveModifiedTv).visibility = View.GONE
            fragment.requireView().findViewById<TextView>(ViewIds.tipControlTv).visibility = View.INVISIBLE
            fragment.requireView().findViewById<LinearLayout>(ViewIds.haveModifiedOrdersLl).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<TextView>(ViewIds.haveModifiedTv).visibility = View.VISIBLE
            fragment.requireView().findViewById<LinearLayout>(ViewIds.haveModifiedOrdersLl).visibility = View.VISIBLE
            // The index starts at 0, so three orders are added as 0, 1 and 2, in list order.
            fragment.modifiedOrders.forEachIndexed { index, it ->
                fragment.addModifiedOrderView(
                    fragment.requireView().findViewById<LinearLayout>(ViewIds.haveModifiedOrdersLl),
                    it,
                    index
                )
            }
        }
        // This runs after both branches, so it also sees an empty list.
        fragment.updateModifiedOrdersView()
    }
}
