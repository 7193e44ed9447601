package com.evrario.extmse.driver.handover.deliveryinfo

/**
 * 弹窗中的运单条目信息
 */
internal data class DialogItemOrderInfo(
    val orderId: String,
    val subOrderId: String,
    val endStationId: String
)
