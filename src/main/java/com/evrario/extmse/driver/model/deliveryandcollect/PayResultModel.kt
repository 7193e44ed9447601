package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * 付款结果："1" 成功，"2" 失败（collectsendtask.PayResult）
 */
data class PayResultModel(@SerializedName("pay_result") val payResult: String?)
