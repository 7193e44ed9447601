/*
 * Holds one printable order item parsed by Gson from JSON keys such as box_list and sub_order_id;
 * every constructor field is nullable.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PrintOrderItemModel(
        @SerializedName("box_list")
        val boxCodeList: ArrayList<PrintOrderBoxCodeItemModel>?,
        @SerializedName("sub_order_id")
        val subOrderId: String?,
        @SerializedName("order_id")
        val orderId: String?,
        @SerializedName("service_name")
        val serviceName: String?,
        @SerializedName("start_station")
        val startStationInfo: StationInfoModel? = null,
        @SerializedName("end_station")
        val endStationInfo: StationInfoModel? = null
) {
    /**
     * A selection flag mapped to no JSON key; because it sits in the class body, equals, hashCode,
     * copy and toString ignore it.
     */
    var isSelected: Boolean? = false
}
