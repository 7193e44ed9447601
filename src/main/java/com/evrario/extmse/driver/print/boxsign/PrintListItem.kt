/*
 * Defines the three row kinds of the box-sign print list. Each kind carries its layout resource,
 * which the adapter uses directly as the view type.
 */
package com.evrario.extmse.driver.print.boxsign

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.model.OrderTitleShowType
import com.evrario.extmse.driver.model.PrintOrderBoxCodeItemModel
import com.evrario.extmse.driver.model.PrintOrderItemModel

sealed class PrintListItem(val layoutRes: Int) {

    class OrderItem(val orderModel: PrintOrderItemModel, val orderTitleShowType: OrderTitleShowType) : PrintListItem(R.layout.view_item_print_order_id)

    /**
     * A box row also keeps its owning order model.
     */
    class BoxCodeItem(val boxItemModel: PrintOrderBoxCodeItemModel, val orderItemModel: PrintOrderItemModel) : PrintListItem(R.layout.view_item_print_box_code)

    object DivideItem : PrintListItem(R.layout.view_item_print_box_order_divide)
}
