package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * @Description: 配送客户信息
 */
data class DeliveryCustomerInfo(
    @SerializedName("start_station")
    val start_station: DeliveryStation?,
    @SerializedName("end_station")
    val end_station: DeliveryStation?
)
