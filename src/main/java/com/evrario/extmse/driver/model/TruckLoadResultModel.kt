package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 发送车辆装车结果的请求结果的model
 */
data class TruckLoadResultModel(
        //发送失败的订单的订单号列表
        @SerializedName("error_sf_waybill_list") val errorOrderList:ArrayList<String>?
)
