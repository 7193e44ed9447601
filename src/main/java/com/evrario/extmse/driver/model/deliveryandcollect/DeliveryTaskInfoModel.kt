/*
 * Groups a delivery task's customer, commodity and product sections, each parsed by Gson from its
 * own nested JSON object and null when that object is absent.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

data class DeliveryTaskInfoModel(
    @SerializedName("customer_info")
    val customer_info: DeliveryCustomerInfo?,
    @SerializedName("commodities")
    val commodities: DeliveryCommodities?,
    @SerializedName("product_info")
    val product_info: DeliveryProductInfo?
)
