package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * @Description: 配送产品信息
 */
data class DeliveryProductInfo(

    @SerializedName("temperature")
    val temperature: String?,
    @SerializedName("value_added_service")
    val value_added_service: ArrayList<DeliveryVAS>?,
    @SerializedName("img_list")
    val img_list: ArrayList<String>?,
    @SerializedName("pay_method_code")
    val pay_method_code: String?
)
