/*
 * Gson-mapped record of one logged exception: its orders and waybills, status, time, type,
 * description, image list and station address.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every field is nullable with a null default, so callers must handle each one as possibly absent.
 */
data class ExceptionLogModel(
    @SerializedName(value = "order_id_info") val orderIdInfo: ArrayList<OrderIdInfo>? = null,
    @SerializedName(value = "waybill_ids") val waybillIds: String? = null,
    @SerializedName(value = "status") val status: Int? = null,
    @SerializedName(value = "happen_time") val happenTime: String? = null,
    @SerializedName(value = "exception_type") val exceptionType: String? = null,
    @SerializedName(value = "exception_desc") val exceptionDesc: String? = null,
    @SerializedName(value = "exception_img_list") val exceptionImgList: ArrayList<String>? = null,
    @SerializedName(value = "station_address") val stationAddress: String? = null
)
