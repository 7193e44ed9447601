package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * 运单费用计算数据模型
 *
 * @property transportAmountComputeComplete 是否试算成功
 * @property waybillMoney 运费
 */
data class WaybillCostResultModel(
        @SerializedName("transport_amount_compute_complete")
        val transportAmountComputeComplete: String? = null,
        @SerializedName("waybill_money")
        val waybillMoney: String? = null
)
