/*
 * Holds an order id with an optional weight kept as text.
 */
package com.evrario.extmse.driver.model

data class DeliverOrder(
    val sf_order_id: String,
    val weight: String?
)
