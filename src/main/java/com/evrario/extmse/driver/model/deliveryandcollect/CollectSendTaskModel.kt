/*
 * Holds the detail of one collect-and-send task as Gson parses it from snake_case JSON keys.
 * Yes/no flags arrive as raw strings or ints, and the helper members turn them into booleans by
 * comparing against one.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

/**
 * isChoose has no serialized name, so Gson matches it by field name; constructor defaults such as
 * its false can be skipped during parsing, leaving it null.
 */
data class CollectSendTaskModel( //详情
    @SerializedName("waybill_id") val waybillId: String?,
    @SerializedName("task_id") val taskId: String?,
    @SerializedName("end_station") val endStation: Station?,
    @SerializedName("start_station") val startStation: Station?,
    @SerializedName("total_num") val totalNum: String?,
    @SerializedName("pay_method") val payMethod: PayMethod?,
    @SerializedName("is_receive_money") val isReceiveMoney: String?, //是否代收货款 0 否 1是
    @SerializedName("value_added_service") val addServiceType: ArrayList<AddServiceType>?,
    @SerializedName("express_type") val expressType: ExpressType?,
    @SerializedName("product_code") val productCode: ProductInfo.ProductCodeEnum? = null, //产品类型
    @SerializedName("eta") val eta: String?,
    @SerializedName("etd") val etd: String?,
    @SerializedName("customer_order_code") val customerOrderCode: String?,
    @SerializedName("remark") val remark: String?,
    @SerializedName("is_cod") val isCod: String?,
    @SerializedName("waybill_is_return") val waybillIsReturn: String?, //是否返单 1 是 0 否
    @SerializedName("sf_order") val sfOrderList: ArrayList<SfOrder>?,
    @SerializedName("money_to_pay") val moneyToPay: String?, //需要付款的运费
    @SerializedName("sf_line_no") val sfLineNo: String?, //运单配载单号
    @SerializedName("sf_vehicle_no") val sfVehicleNo: String?, //配载车辆
    @SerializedName("load_vehicle_time") val loadVehicleTime: String?, //配载时间
    @SerializedName("exception_info") val exceptionInfo: ArrayList<ExceptionInfoItem>?,
    @SerializedName("pay_result") val payResult: String, //是否完成付款
    @SerializedName("is_upload_record") val isUploadRecord: String, //是否上传揽件记录
    @SerializedName("is_return_box") val isReturnBox: Int, //鼓励回收箱子 0 否 1 是
    var isChoose: Boolean? = false,
) {
    // Only the exact string "1" counts as paid; "0", null or anything else gives false.
    fun isPaySuccess() = payResult == "1"
    // Null-safe: a missing is_receive_money key yields false.
    fun isReceiveMoneyFlag() = isReceiveMoney == "1"
    // Compares an Int, so an absent key, parsed as 0, reads as false.
    fun isReturnBoxFlag() = isReturnBox == 1
    // Exposed as a property rather than a function, but follows the same "1"-only rule.
    val isReturnWaybill get() = waybillIsReturn == "1"
}
