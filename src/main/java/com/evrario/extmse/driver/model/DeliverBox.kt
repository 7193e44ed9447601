/*
 * Holds one sub-order id and the box codes grouped under it.
 */
package com.evrario.extmse.driver.model

data class DeliverBox(
    val sub_order_id: String,
    val box_codes: MutableList<String>
)
