/*
 * Holds one sort line that Gson maps from snake_case JSON keys. Every field is nullable, so a
 * missing key leaves its field null.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable only marks this class, so writing it out also needs the PrintOrderItemModel items
 * to be serializable.
 */
data class LineSortItemModel(
    @SerializedName("sub_order_list") val orderList: ArrayList<PrintOrderItemModel>?,
    @SerializedName("waybill_id") val waybillId:String?,
    @SerializedName("sort_id")val sortId:Int?,
    @SerializedName("sort")val sort:String?,
    @SerializedName("station_address")val stationAddress:String?,
    @SerializedName("station_name")val stationName:String?
):Serializable
