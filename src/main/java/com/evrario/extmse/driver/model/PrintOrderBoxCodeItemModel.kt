/*
 * Holds the data for printing one box label: box id and code, distribution-centre and start/end
 * station details, customer, template, waybills, remarks and print counters. Constructor
 * properties are read by their SerializedName keys.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

data class PrintOrderBoxCodeItemModel(
    @SerializedName("box_id")
    val boxId: String?,
    @SerializedName("box_code")
    val boxCode: String?,
    @SerializedName("dc_name")
    val dcName: String?,
    @SerializedName("dc_type")
    val dcType: Int?,
    @SerializedName("start_station_id")
    val startStationId: Int?,
    @SerializedName("start_station_code")
    val startStationCode: String?,
    @SerializedName("start_station_name")
    val startStationName: String?,
    @SerializedName("start_station_address")
    val startStationAddress: String?,
    @SerializedName("end_station_id")
    val endStationId: Int?,
    @SerializedName("end_station_code")
    val endStationCode: String?,
    @SerializedName("end_station_name")
    val endStationName: String?,
    @SerializedName("end_station_address")
    val endStationAddress: String?,
    @SerializedName("customer_name")
    val customerName: String?,
    @SerializedName("template_type")
    val templateType: Int?,
    @SerializedName("waybill_id")
    val waybillId: ArrayList<String>?,
    @SerializedName("remark")
    val remark: String?,
    @SerializedName("pre_dc_name")
    val preDcName: String?,
    @SerializedName("pre_dc_code")
    val preDcCode: String?,
    @SerializedName("print_times")
    val printTimes: String?,
    @SerializedName("box_num")
    val boxNum: String?,
    @SerializedName("pair")
    val pair: String?,
    @SerializedName("bag")
    val bag: String?,
    @SerializedName("transport_type")
    val transportType: List<String>?,
    @SerializedName("changsheng_remark")
    val changshengRemark: List<String>?,
){
    // Body properties hold local state. They are left out of equals, hashCode, copy and toString.
    // Gson still maps them by field name.
    var serviceTypeText: String? = null
    // Nullable because Gson may skip these initializers when it creates the object, leaving null
    // rather than false or "".
    var isSelected: Boolean? = false
    var orderId: String? = ""
    var subOrderId: String? = ""
    var sort: String? = ""
    // For example, the second of five boxes has boxIndex 2 and boxCountInOrder 5.
    var boxIndex: Int? = 0 // 第x箱
    var boxCountInOrder: Int? = 0 // 共n箱
}
