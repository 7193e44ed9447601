/*
 * Carries customer, project and order codes plus start and end stations from JSON; two getters
 * tell whether each station has a usable name.
 */
package com.evrario.extmse.driver.model.deliveryandcollect

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class CustomerInfo(
    @SerializedName("customer_name") val customerName: String?,
    //项目名称
    @SerializedName("project_name")val projectName: String?,
    //客户id
    @SerializedName("cust_id")val custId: String?,
    //客户单号
    @SerializedName("customer_order_code")val customerOrderCode: ArrayList<String>?,
    @SerializedName("start_station") val startStation: Station?,
    @SerializedName("end_station") val endStation: Station?,
    @SerializedName("remark") val remark: String?
) {
    /**
     * True only when endStation exists and its stationName is neither null nor empty; the start
     * check works alike.
     */
    val isEndCompanyEnable: Boolean
        get() = endStation?.stationName.isNullOrEmpty().not()

    val isStartCompanyEnable: Boolean
        get() = startStation?.stationName.isNullOrEmpty().not()

}
