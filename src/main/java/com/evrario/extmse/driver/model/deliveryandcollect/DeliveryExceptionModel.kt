package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * @Description: 提交异常实体类
 */
data class DeliveryExceptionModel (
    @SerializedName("why_code") val code: String? = null,
    @SerializedName("why_msg") val msg: String? = null,
    var isSelected: Boolean =false
)
