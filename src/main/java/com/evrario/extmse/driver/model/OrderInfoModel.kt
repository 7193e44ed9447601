/*
 * Holds one order's details as parsed from JSON by Gson field names, including its delivered and
 * exception box lists and its cargo info. It is Serializable so the whole object can be passed
 * along, and defaultOrderValue chooses which order code to show.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderInfoModel(
        //订单号
        @SerializedName("order_id")
        val orderId: String? = null,
        //客户订单号
        @SerializedName("customer_order_code")
        val customerOrderCode: String? = null,
        @SerializedName("sub_order_id")
        val subOrderId: String? = null,
        @SerializedName("end_station_name")
        val endStationName: String? = null,
        @SerializedName("container_num")
        val boxCount: String? = null,
        @SerializedName("delivery_list")
        val deliveryList: ArrayList<BoxCodeSet.BoxCodeTaskItemModel>? = null,
        @SerializedName("exception_list")
        val exceptionList: ArrayList<BoxCodeSet.BoxCodeTaskItemModel>? = null,
        @SerializedName("cargo_info")
        val cargoInfo: CargoInfoModel? = null
) : Serializable {
        /**
         * Declared in the body, so it is left out of equals, hashCode, toString and copy, and
         * every new instance starts with an empty string.
         */
        var waybillID: String = ""

        /**
         * Falls back to orderId when customerOrderCode is null or empty; the result is null if
         * both are missing.
         */
        val defaultOrderValue: String? get() {
                return if (customerOrderCode.isNullOrEmpty()) orderId else customerOrderCode
        }
}
