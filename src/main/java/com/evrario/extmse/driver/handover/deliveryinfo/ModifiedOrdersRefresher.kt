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
        (fragment.`_$_findCachedViewById`(ViewIds.haveModifiedOrdersLl) as LinearLayout).removeAllViews()
        (fragment.`_$_findCachedViewById`(ViewIds.tipControlTv) as TextView).visibility = View.INVISIBLE
        // Copies into the fragment's own list; if orders is that same list, clear() empties it
        // before addAll.
        fragment.modifiedOrders.clear()
        fragment.modifiedOrders.addAll(orders)
        // After addAll the list is never null, so only emptiness matters here.
        if (fragment.modifiedOrders.isNullOrEmpty()) {
            (fragment.`_$_findCachedViewById`(ViewIds.haveModifiedTv) as TextView).visibility = View.GONE
            (fragment.`_$_findCachedViewById`(ViewIds.tipControlTv) as TextView).visibility = View.INVISIBLE
            (fragment.`_$_findCachedViewById`(ViewIds.haveModifiedOrdersLl) as LinearLayout).visibility = View.GONE
        } else {
            (fragment.`_$_findCachedViewById`(ViewIds.haveModifiedTv) as TextView).visibility = View.VISIBLE
            (fragment.`_$_findCachedViewById`(ViewIds.haveModifiedOrdersLl) as LinearLayout).visibility = View.VISIBLE
            // Views are added in list order, each with its position in the list.
            fragment.modifiedOrders.forEachIndexed { index, it ->
                fragment.addModifiedOrderView(
                    fragment.`_$_findCachedViewById`(ViewIds.haveModifiedOrdersLl) as LinearLayout,
                    it,
                    index
                )
            }
        }
        // Runs in both branches, so the summary also updates when the list is empty.
        fragment.updateModifiedOrdersView()
    }
}
