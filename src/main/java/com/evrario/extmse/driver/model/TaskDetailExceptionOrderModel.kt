/*
 * Gson-mapped order entry of a loading exception, holding its ids and boxes plus a display code
 * worked out on each read.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

/**
 * 车辆装车-故障运单model
 */
data class TaskDetailExceptionOrderModel(
        //原始运单号
        @SerializedName("order_id") val orderId: String? = null,
        //原始子单号
        @SerializedName("sub_order_id") val subOrderId: String? = null,
        //客户订单号
        @SerializedName("customer_order_code") val customerOrderCode: String? = null,
        //箱子列表
        @SerializedName("box_list") val boxList:List<TaskDetailExceptionBoxModel>? = null
){
    /**
     * 展示用的订单号
     */
    val showOrderCode:String? get() {
        // A null or empty customer code falls back to orderId, e.g. "" with orderId "A1" shows
        // "A1"; the result can still be null.
        return if(!customerOrderCode.isNullOrEmpty()){
            customerOrderCode
        }else{
            orderId
        }
    }
}
