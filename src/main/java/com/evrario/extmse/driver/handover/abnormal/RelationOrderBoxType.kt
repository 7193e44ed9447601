/*
 * Models the two kinds of scanned code rows, each fixing the layout that DeleteCodeAdapter
 * inflates for it.
 */
package com.evrario.extmse.driver.handover.abnormal

import com.evrario.extmse.driver.R

/**
 * layoutRes also serves as the adapter's view type.
 */
sealed class RelationOrderBoxType(val layoutRes: Int) {

    /**
     * 运单号类型
     */
    class OrderCodeItem(val subOrderId: String, val orderId: String) : RelationOrderBoxType(R.layout.view_item_relation_scan_order_code)

    /**
     * 箱码类型
     */
    class BoxCodeItem(val boxCode: String, val subOrderId: String, val showBoxCode: String) :
        RelationOrderBoxType(R.layout.view_item_relation_scan_box_code)
}
